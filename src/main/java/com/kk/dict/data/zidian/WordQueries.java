package com.kk.dict.data.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.utils.Entity;
import com.kk.dict.utils.ErrorHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * The queries over the hanzi table of the character dictionary: one row a character, its id the
 * character's code point. chineseId is carried for the callers; this schema does not filter on it.
 */
public class WordQueries {

    /** queryWordsByTextAndFlag: the text is the character, a radical, or a traditional form. */
    public static final int FLAG_WORD = 0;
    public static final int FLAG_RADICAL = 1;
    public static final int FLAG_TRADITIONAL = 2;

    /** queryWordsByTextAndMode: the text is a whole reading (with its tone mark), or its start. */
    public static final int MODE_EXACT = 0;
    public static final int MODE_PREFIX = 1;

    private static final String[] FLAG_WHERE = { "word = ?", "radical = ?",
            "instr('#' || traditional || '#', '#' || ? || '#') > 0" };
    private static final String[] MODE_WHERE = { "instr('#' || pinyin || '#', '#' || ? || '#') > 0",
            "instr('#' || pinyin, '#' || ?) > 0" };

    private static final String SELECT = "SELECT id, word, pinyin, radical, structure, strokes, extra_strokes,"
            + " wubi, traditional, usage, annotation, level, tokens, press_id FROM hanzi WHERE ";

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
        return first(query(db, "id = ?", String.valueOf(id)));
    }

    public static WordInfo queryWordByIdAndCategory(SQLiteDatabase db, int id, long chineseId, int category) {
        return first(query(db, "id = ? AND category = ?", String.valueOf(id), String.valueOf(category)));
    }

    public static WordInfo queryWordByText(SQLiteDatabase db, String word, long chineseId) {
        return first(query(db, "word = ?", word));
    }

    /** The rows of the given characters, by code point. */
    public static List<WordInfo> queryWordsByTexts(SQLiteDatabase db, List<String> words, long chineseId) {
        return query(db, "word IN (" + placeholders(words.size()) + ") ORDER BY id",
                words.toArray(new String[words.size()]));
    }

    /** The characters matching the text as the flag says (FLAG_*); an unknown flag finds none. */
    public static List<WordInfo> queryWordsByTextAndFlag(SQLiteDatabase db, String word, int flag, long chineseId) {
        return queryWhere(db, FLAG_WHERE, flag, word);
    }

    /** The characters with a reading matching the text as the mode says (MODE_*). */
    public static List<WordInfo> queryWordsByTextAndMode(SQLiteDatabase db, String word, int mode, long chineseId) {
        return queryWhere(db, MODE_WHERE, mode, word);
    }

    /** The other characters with the same radical as the given one. */
    public static List<WordInfo> queryRelatedWordsByText(SQLiteDatabase db, String word, long chineseId) {
        return query(db, "radical = (SELECT radical FROM hanzi WHERE word = ?1) AND word <> ?1 ORDER BY id", word);
    }

    /** List 32 is every character of the category, whichever book teaches it. */
    public static List<WordInfo> queryWordsSpecial(SQLiteDatabase db, int id, int category, long chineseId) {
        return query(db, "category = ? ORDER BY id", String.valueOf(category));
    }

    /** The characters of the category that list (book) id teaches first. */
    public static List<WordInfo> queryWordsByCategory(SQLiteDatabase db, int id, int category, long chineseId) {
        return query(db, "list_id = ? AND category = ? ORDER BY id", String.valueOf(id), String.valueOf(category));
    }

    public static Cursor queryCursor(SQLiteDatabase db, String sql, String[] params) {
        return db.rawQuery(sql, params);
    }

    public static void execSql(SQLiteDatabase db, String sql) {
        db.execSQL(sql);
    }

    /** The rows whose ids are the summaries' ids. */
    public static List<WordInfo> queryWordsBySummaries(SQLiteDatabase db, List<Entity.BookSummary> summaries,
            long chineseId) {
        String[] ids = new String[summaries.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = String.valueOf(summaries.get(i).id);
        }
        return query(db, "id IN (" + placeholders(ids.length) + ")", ids);
    }

    /** The other characters of the category that carry the token. */
    public static List<WordInfo> queryTokenWords(SQLiteDatabase db, int id, String token, int category,
            long chineseId) {
        return query(db, "category = ? AND id <> ? AND instr('#' || tokens || '#', '#' || ? || '#') > 0 ORDER BY id",
                String.valueOf(category), String.valueOf(id), token);
    }

    private static List<WordInfo> queryWhere(SQLiteDatabase db, String[] wheres, int index, String text) {
        if (index < 0 || index >= wheres.length) {
            ErrorHandler.reportUnknownType(index);
            return new ArrayList<WordInfo>(0);
        }
        return query(db, wheres[index] + " ORDER BY id", text);
    }

    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static WordInfo first(List<WordInfo> list) {
        return list.isEmpty() ? new WordInfo() : list.get(0);
    }

    private static List<WordInfo> query(SQLiteDatabase db, String where, String... args) {
        Cursor cursor = db.rawQuery(SELECT + where, args);
        List<WordInfo> list = new ArrayList<WordInfo>(cursor.getCount());
        try {
            while (cursor.moveToNext()) {
                WordInfo info = new WordInfo();
                info.id = cursor.getInt(0);
                info.word = cursor.getString(1);
                info.pinyin = cursor.getString(2);
                info.radical = cursor.getString(3);
                info.structure = cursor.getInt(4);
                info.strokes = cursor.getInt(5);
                info.extraStrokes = cursor.getInt(6);
                info.wubi = cursor.getString(7);
                info.traditional = cursor.getString(8);
                info.usagePath = cursor.getString(9);
                info.annotationPath = cursor.getString(10);
                info.level = cursor.getInt(11);
                info.tokens = cursor.getString(12);
                info.pressId = cursor.getInt(13);
                list.add(info);
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
