package com.kk.dict.data.zidian;

import android.database.sqlite.SQLiteDatabase;

/**
 * SKELETON (signatures agreed; the data-layer developer writes the bodies).
 * The text rows of a dictionary database: the HTML head of each font size, by id.
 */
public class TextQueries {

    public static String getTextById(SQLiteDatabase db, int id) {
        return "";
    }
}
