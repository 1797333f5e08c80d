package com.kk.dict.data.zidian;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The text rows of a dictionary database (table texts in the zidian, ciku and study databases):
 * the HTML head of each font size, by id (PreferenceHelper.FONT_SIZE_*).
 */
public class TextQueries {

    /** The row's text, or "" when there is none. */
    public static String getTextById(SQLiteDatabase db, int id) {
        Cursor cursor = db.rawQuery("SELECT text FROM texts WHERE id = ?", new String[] { String.valueOf(id) });
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }
}
