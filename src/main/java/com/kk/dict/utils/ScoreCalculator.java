package com.kk.dict.utils;

/**
 * SKELETON (the data-layer developer writes the body).
 */
public class ScoreCalculator {

    public static int calculateScore(int level) {
        return 0;
    }
}
