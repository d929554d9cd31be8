package com.seltavik.ld.lang.model;

/** A German word with its translation in the current base language. */
public class WordItem {
    public int id;
    public int categoryId;
    /** The German word. */
    public String word;
    /** In the current base language, English when that language has none. */
    public String translation;
    public String phonetic;
    /** e.g. "animals/hund.mp3". */
    public String audioFile;
    /** e.g. "animals/hund.png". */
    public String imageFile;

    public WordItem() {
    }
}
