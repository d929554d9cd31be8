package com.seltavik.ld.lang.utils;

/**
 * Score of the match and pronounce games: each right answer is worth 50 points, so five right
 * make the 250 that the match score card rates against, and each wrong answer costs 10, never
 * below zero. The callers hand over the running count of right answers.
 */
public class ScoreCounter {
    static final int POINTS_PER_ANSWER = 50;
    static final int PENALTY = 10;

    public float score;
    private int correct;
    private int wrong;

    /** count is the number of right answers so far, this one included. */
    public void addCorrect(int count) {
        correct = count;
        update();
    }

    public void addWrong() {
        wrong++;
        update();
    }

    private void update() {
        score = Math.max(0, correct * POINTS_PER_ANSWER - wrong * PENALTY);
    }
}
