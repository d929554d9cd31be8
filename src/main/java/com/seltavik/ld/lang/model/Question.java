package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/** A word asked in the picture and sound games: the word, its picture or its sound among wrong ones. */
public class Question {
    public int id;
    /** The German word. */
    public String word;
    /** Its translation in the base language. */
    public String translation;
    /** The picture's file name under the extraction path's voice folder, e.g. "animals/hund.png". */
    public String imageName;
    /** The word's audio file under the same folder, e.g. "animals/hund.mp3". */
    public String audioFile;
    /** The name of the word's category. */
    public String category;
    /** The wrong choices: other words, or other pictures' file names. */
    public ArrayList<String> options = new ArrayList<>();
    /** The audio files of other words. */
    public ArrayList<String> wrongOptions;

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setWrongOptions(ArrayList<String> wrongOptions) {
        this.wrongOptions = wrongOptions;
    }
}
