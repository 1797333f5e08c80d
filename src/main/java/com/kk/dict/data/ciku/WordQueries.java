package com.kk.dict.data.ciku;

import android.database.sqlite.SQLiteDatabase;

/**
 * SKELETON (signatures agreed; the data-layer developer writes the bodies).
 */
public class WordQueries {

    /** A word's row; id 0 marks a word not found. */
    public static class WordInfo {
        public int id;
        public String word;
        /** Readings of its characters, '#'-separated. */
        public String pinyin;
        /** Synonyms, '#'-separated. */
        public String tongyici;
        /** Antonyms, '#'-separated. */
        public String fanyici;
        /** HTML of the content, shown behind the page head; empty without content. */
        public String contentFile;
    }

    public static WordInfo queryWordById(SQLiteDatabase db, int id, long chineseId) {
        return new WordInfo();
    }

    public static WordInfo queryWordByText(SQLiteDatabase db, String word, long chineseId) {
        return new WordInfo();
    }
}
