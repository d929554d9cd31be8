package com.seltavik.ld.lang.model;

/** A pair of the match games: a German word with its translation and its picture. */
public class Question2 {
    /** The German word: a prompt in Word Match, an answer in Image Match. */
    public String word;
    /** Its translation in the base language: Word Match's answer. */
    public String translation;
    /** Its picture's file under the image pack's voice/ folder: Image Match's prompt. */
    public String imageName;
    /** Set once the pair is matched on screen. */
    public boolean matched;
}
