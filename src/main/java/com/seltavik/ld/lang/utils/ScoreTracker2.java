package com.seltavik.ld.lang.utils;

/**
 * Score of the letter and word games: a solved word earns points for its letters plus a bonus of
 * one point per ten seconds given (the time left in a challenge); a skip, a shuffle, a timeout or a
 * wrong move costs a fixed penalty, never below zero.
 */
public class ScoreTracker2 {
    static final int POINTS_PER_LETTER = 10;
    static final float PENALTY = 5;

    public float score;

    public void addScore(int time, int wordLength) {
        score += wordLength * POINTS_PER_LETTER + time / 10;
    }

    /** Takes off the penalty and returns the new score. */
    public float applyPenalty() {
        score = Math.max(0, score - PENALTY);
        return score;
    }

    public float getScore() {
        return score;
    }
}
