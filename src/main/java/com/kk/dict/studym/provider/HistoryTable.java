/*
 * Names the columns of the history table in the user database and the SQL that creates it;
 * HistoryWord pairs a looked-up word with its pinyin.
 */
package com.kk.dict.studym.provider;

/**
 * The words the user looked at, with the place in the book's list where reading stopped.
 */
public class HistoryTable {

    public static final String TABLE_NAME = "history";
    public static final String ID = "_id";
    public static final String WORD = "word";
    public static final String PINYIN = "pinyin";
    public static final String LIST_INDEX = "list_index";
    public static final String LINE = "line";
    public static final String TIMESTAMP = "timestamp";

    /**
     * Each row gets its own _id; the other five columns are nullable and carry no constraint, so
     * the same word can be stored in several rows.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + WORD + " TEXT, " + PINYIN + " TEXT, " + LIST_INDEX
            + " INTEGER, " + LINE + " TEXT, " + TIMESTAMP + " INTEGER)";

    public static class HistoryWord {
        public String word;
        public String pinyin;

        /**
         * Both fields are public and set here as given, null included.
         */
        public HistoryWord(String word, String pinyin) {
            this.word = word;
            this.pinyin = pinyin;
        }
    }
}
