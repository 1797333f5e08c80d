/*
 * Names the favorite table's columns and builds its CREATE statement; FavoriteWord carries a row's
 * word and pinyin between DatabaseManager and its callers.
 */
package com.kk.dict.studym.provider;

/**
 * The words the user marked as favorites.
 */
public class FavoriteTable {

    public static final String TABLE_NAME = "favorite";
    public static final String ID = "_id";
    public static final String WORD = "word";
    public static final String PINYIN = "pinyin";
    public static final String TIMESTAMP = "timestamp";

    /**
     * word is UNIQUE, so inserting a word already present fails and addFavorite delivers false.
     */
    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + WORD + " TEXT UNIQUE, " + PINYIN + " TEXT, " + TIMESTAMP
            + " INTEGER)";

    public static class FavoriteWord {
        public String word;
        public String pinyin;

        public FavoriteWord() {
        }

        public FavoriteWord(String word, String pinyin) {
            this.word = word;
            this.pinyin = pinyin;
        }
    }
}
