package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/** A word with its picture, for the picture games: the word, or its picture, among three wrong ones. */
public class Question {
    public int id;
    /** The German word. */
    public String word;
    /** Its translation in the base language. */
    public String translation;
    /** The picture's file name under the extraction path's voice folder, e.g. "animals/hund.png". */
    public String imageName;
    /** The name of the word's category. */
    public String category;
    /** The wrong choices: other words, or other pictures' file names. */
    public ArrayList<String> options = new ArrayList<>();

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }
}
