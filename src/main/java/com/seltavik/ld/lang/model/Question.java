package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A word asked in the quiz games. The sound games name the same German word as word and answer,
 * and its audio file as audioFile and answerAudio.
 */
public class Question {
    public int id;
    /** The German word. */
    public String word;
    public String answer;
    /** The translation in the base language. */
    public String meaning;
    /** e.g. "animals/hund.mp3", under extractionPath + "voice/". */
    public String audioFile;
    public String answerAudio;
    /** Other words to pick from, written. */
    public ArrayList<String> options;
    /** The audio files of other words. */
    public ArrayList<String> wrongOptions;

    public void setOptions(ArrayList<String> options) {
        this.options = options;
    }

    public void setWrongOptions(ArrayList<String> wrongOptions) {
        this.wrongOptions = wrongOptions;
    }
}
