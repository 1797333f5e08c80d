package com.kk.dict.data.ciku;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The queries over the ciyu table of the word dictionary. chineseId is carried for the callers;
 * this schema does not filter on it.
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
        return query(db, "id = ?", String.valueOf(id));
    }

    public static WordInfo queryWordByText(SQLiteDatabase db, String word, long chineseId) {
        return query(db, "word = ?", word);
    }

    private static WordInfo query(SQLiteDatabase db, String where, String arg) {
        WordInfo info = new WordInfo();
        Cursor cursor = db.rawQuery("SELECT id, word, pinyin, tongyici, fanyici, content FROM ciyu WHERE " + where,
                new String[] { arg });
        try {
            if (cursor.moveToFirst()) {
                info.id = cursor.getInt(0);
                info.word = cursor.getString(1);
                info.pinyin = cursor.getString(2);
                info.tongyici = cursor.getString(3);
                info.fanyici = cursor.getString(4);
                info.contentFile = cursor.getString(5);
            }
        } finally {
            cursor.close();
        }
        return info;
    }
}
