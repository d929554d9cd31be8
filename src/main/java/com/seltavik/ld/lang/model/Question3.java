package com.seltavik.ld.lang.model;

/** A word to spell out in the letter games, with its translation in the base language. */
public class Question3 {
    /** The German word the player spells. */
    public String word;
    /** The translation shown in the question. */
    public String translation;
}
