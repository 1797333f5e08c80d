package com.kk.dict.utils;

import com.kk.dict.data.zidian.WordQueries;

/**
 * SKELETON (the data-layer developer completes it).
 */
public class WordSort {

    public static class WordSortItem {
        public WordQueries.WordInfo info;
        public int score;
    }
}
