package com.kk.dict.data.zidian;

import com.kk.dict.utils.WordSort;

import java.util.Comparator;

/**
 * SKELETON (the data-layer developer writes the body).
 */
public class WordSortComparator implements Comparator<WordSort.WordSortItem> {

    public WordSortComparator(ZidianDatabase database) {
    }

    @Override
    public int compare(WordSort.WordSortItem a, WordSort.WordSortItem b) {
        return 0;
    }
}
