package com.kk.dict.utils;

/**
 * Turns a character's level into its display score. The level says how common the character is,
 * from 1 (most common) to 5; the score falls from 100 to 20 by 20 a level. Any other level (0:
 * unknown) scores 0, which ZidianDatabase then lifts to 20, the score of the rarest level.
 */
public class ScoreCalculator {

    public static int calculateScore(int level) {
        if (level < 1 || level > 5) {
            return 0;
        }
        return (6 - level) * 20;
    }
}
