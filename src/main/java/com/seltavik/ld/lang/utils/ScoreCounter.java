package com.seltavik.ld.lang.utils;

/**
 * Score of the match games: each right answer so far is worth fifty points and each wrong one
 * costs ten, never below zero; a perfect round of five is worth the match score card's 250.
 */
public class ScoreCounter {
    static final int POINTS_PER_ANSWER = 50;
    static final int PENALTY = 10;

    public float score;
    private int rightAnswers;
    private int wrongAnswers;

    /** Records that rightSoFar answers are now right. */
    public void addCorrect(int rightSoFar) {
        rightAnswers = rightSoFar;
        update();
    }

    public void addWrong() {
        wrongAnswers++;
        update();
    }

    private void update() {
        score = Math.max(0, rightAnswers * POINTS_PER_ANSWER - wrongAnswers * PENALTY);
    }
}
