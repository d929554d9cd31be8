package com.seltavik.ld.lang.utils;

/**
 * Score of the pick-one quiz games: a question answered with the first pick earns 50 points, and
 * each pick it took more costs 10 of them. The callers hand over the picks made on the question,
 * the right one included.
 */
public class ScoreTracker {
    static final int POINTS_PER_ANSWER = 50;
    static final int COST_PER_PICK = 10;

    private float score;

    public void addScore(int picks) {
        score += Math.max(0, POINTS_PER_ANSWER - (picks - 1) * COST_PER_PICK);
    }

    public float getScore() {
        return score;
    }
}
