package com.seltavik.ld.lang.model;

import java.util.ArrayList;

/**
 * A question of Army of Categories, Word Battle and War of Words: three correct answers to find
 * among other options. categories are the categories (game 0) or languages (games 1, 2) that the
 * question names; title is its subject, a category (game 1) or a word (game 2).
 */
public class Question4 {
    public int id;
    public String title;
    public ArrayList<Word> categories = new ArrayList<>();
    public ArrayList<Word> correctAnswers = new ArrayList<>();
    public ArrayList<Word> otherOptions = new ArrayList<>();
}
