package com.kk.dict.data.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;

/**
 * SKELETON (signatures agreed; the data-layer developer writes the bodies).
 */
public class WordQueries {

    /** A character's row; id 0 marks a character not found. */
    public static class WordInfo {
        public int id;
        public String word;
        /** Readings, '#'-separated. */
        public String pinyin;
        public String radical;
        public int structure;
        public int strokes;
        public int extraStrokes;
        public String wubi;
        /** Traditional forms, '#'-separated. */
        public String traditional;
        /** HTML of the usage section, shown behind the page head. */
        public String usagePath;
        /** HTML of the annotation section, shown behind the page head. */
        public String annotationPath;
        public int level;
        /** '#'-separated tokens. */
        public String tokens;
        public int pressId;
    }

    public static WordInfo queryWordById(SQLiteDatabase db, int id, long chineseId) {
        return new WordInfo();
    }

    public static WordInfo queryWordByIdAndCategory(SQLiteDatabase db, int id, long chineseId, int category) {
        return new WordInfo();
    }

    public static WordInfo queryWordByText(SQLiteDatabase db, String word, long chineseId) {
        return new WordInfo();
    }

    public static List<WordInfo> queryWordsByTexts(SQLiteDatabase db, List<String> words, long chineseId) {
        return new ArrayList<WordInfo>();
    }

    public static List<WordInfo> queryWordsByTextAndFlag(SQLiteDatabase db, String word, int flag, long chineseId) {
        return new ArrayList<WordInfo>();
    }

    public static List<WordInfo> queryWordsByTextAndMode(SQLiteDatabase db, String word, int mode, long chineseId) {
        return new ArrayList<WordInfo>();
    }

    public static List<WordInfo> queryRelatedWordsByText(SQLiteDatabase db, String word, long chineseId) {
        return new ArrayList<WordInfo>();
    }

    public static List<WordInfo> queryWordsSpecial(SQLiteDatabase db, int id, int category, long chineseId) {
        return new ArrayList<WordInfo>();
    }

    public static List<WordInfo> queryWordsByCategory(SQLiteDatabase db, int id, int category, long chineseId) {
        return new ArrayList<WordInfo>();
    }

    public static Cursor queryCursor(SQLiteDatabase db, String sql, String[] params) {
        return null;
    }

    public static void execSql(SQLiteDatabase db, String sql) {
    }

    public static List<WordInfo> queryWordsBySummaries(SQLiteDatabase db, List<Entity.BookSummary> summaries,
            long chineseId) {
        return new ArrayList<WordInfo>();
    }

    public static List<WordInfo> queryTokenWords(SQLiteDatabase db, int id, String token, int category,
            long chineseId) {
        return new ArrayList<WordInfo>();
    }
}
