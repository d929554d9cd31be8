package com.seltavik.ld.lang.model;

/** An item of the category games: a word, a translation, a category or a language, with its id. */
public class Word {
    public int id;
    public String text;

    public Word(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
