package com.kk.dict.utils;

import com.kk.dict.data.zidian.WordQueries;

/**
 * A character list entry as ZidianDatabase.queryWordItemsSorted sorts it.
 */
public class WordSort {

    /** The character and its display score (see ScoreCalculator). */
    public static class WordSortItem {
        public WordQueries.WordInfo info;
        public int score;
    }
}
