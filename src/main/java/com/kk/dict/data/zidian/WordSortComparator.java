package com.kk.dict.data.zidian;

import com.kk.dict.utils.WordSort;

import java.util.Comparator;

/**
 * Orders a character list for display: the higher score (the more common character, see
 * ScoreCalculator) first; of equal scores the one with fewer strokes, then the lower code point.
 */
public class WordSortComparator implements Comparator<WordSort.WordSortItem> {

    public WordSortComparator(ZidianDatabase database) {
    }

    @Override
    public int compare(WordSort.WordSortItem a, WordSort.WordSortItem b) {
        if (a.score != b.score) {
            return a.score > b.score ? -1 : 1;
        }
        if (a.info.strokes != b.info.strokes) {
            return a.info.strokes < b.info.strokes ? -1 : 1;
        }
        return a.info.id < b.info.id ? -1 : (a.info.id == b.info.id ? 0 : 1);
    }
}
