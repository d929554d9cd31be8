package com.seltavik.ld.lang.utils;

/**
 * Score of the picture and sound quizzes: a right answer found with the first pick earns 40
 * points, and each pick it took more earns 10 fewer, never less than nothing.
 */
public class ScoreTracker {
    static final int FIRST_PICK_POINTS = 40;
    static final int POINTS_PER_PICK = 10;

    private float score;

    public float getScore() {
        return score;
    }

    /** clicks is the number of picks this question took, the right one included. */
    public void addScore(int clicks) {
        score += Math.max(0, FIRST_PICK_POINTS - POINTS_PER_PICK * (clicks - 1));
    }
}
