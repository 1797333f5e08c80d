/*
 * Names the book table's columns and builds its CREATE statement; DatabaseManager writes a
 * BookRecord's fields into these columns, adding one new row per save.
 */
package com.kk.dict.studym.provider;

/**
 * The books the user chose, newest last.
 */
public class BookTable {

    public static final String TABLE_NAME = "book";
    public static final String ID = "_id";
    /**
     * Holds BookRecord.id. The table's own _id is a separate autoincrement key and book_id is not
     * unique, so saving the same book twice gives two rows.
     */
    public static final String BOOK_ID = "book_id";
    public static final String NAME = "name";
    public static final String COVER_URL = "cover_url";
    public static final String POSITION = "position";
    public static final String PRESS_ID = "press_id";
    public static final String PRESS_NAME = "press_name";
    public static final String TERM = "term";
    public static final String GRADE = "grade";
    /**
     * saveBook fills this column with the time of the save, not from BookRecord.timestamp.
     */
    public static final String TIMESTAMP = "timestamp";

    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + " (" + ID
            + " INTEGER PRIMARY KEY AUTOINCREMENT, " + BOOK_ID + " INTEGER, " + NAME + " TEXT, " + COVER_URL
            + " TEXT, " + POSITION + " INTEGER, " + PRESS_ID + " INTEGER, " + PRESS_NAME + " TEXT, " + TERM
            + " INTEGER, " + GRADE + " INTEGER, " + TIMESTAMP + " INTEGER)";

    public static class BookRecord {
        public int id;
        public String name;
        public String coverUrl;
        public int position;
        public int pressId;
        public String pressName;
        public int term;
        public int grade;
        /** When the book was saved, in milliseconds; 0 for a book never saved. */
        public long timestamp;

        /**
         * Only the id is set here; the other fields keep Java's defaults, 0 or null, until the
         * caller fills them.
         */
        public BookRecord(int id) {
            this.id = id;
        }
    }
}
