/*
 * Reads the data the app's start depends on: the newest row of the book table and a first-launch
 * flag. The book comes from the user database and the flag from the "launch" preferences file. The
 * two stores are separate, so neither call depends on the other.
 */
package com.kk.dict.studym.provider;

import android.content.Context;
import android.database.Cursor;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.studym.provider.BookTable.BookRecord;

/**
 * What the start needs: the book the user saved last, and whether this is the first start.
 */
public class LaunchProvider {

    private static final String PREFS_NAME = "launch";
    /**
     * Stored in the "launch" preferences file, not in the settings file that PreferenceHelper
     * uses.
     */
    private static final String KEY_FIRST_LAUNCH = "first_launch";

    /** The newest saved book (by timestamp), or null when none was saved. */
    public static BookRecord getRecord(Context context) {
        // The rows are sorted newest first and the limit is "1"; when two rows share a timestamp,
        // the one with the higher id wins.
        Cursor cursor = DatabaseHelper.getDatabase(context).query(BookTable.TABLE_NAME, new String[] {
                BookTable.BOOK_ID, BookTable.NAME, BookTable.COVER_URL, BookTable.POSITION, BookTable.PRESS_ID,
                BookTable.PRESS_NAME, BookTable.TERM, BookTable.GRADE, BookTable.TIMESTAMP }, null, null, null, null,
                BookTable.TIMESTAMP + " DESC, " + BookTable.ID + " DESC", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The indexes 0 to 8 follow the order of the projection above, so a column added to or
            // moved in that array must be read at its new index here too.
            BookRecord record = new BookRecord(cursor.getInt(0));
            record.name = cursor.getString(1);
            record.coverUrl = cursor.getString(2);
            record.position = cursor.getInt(3);
            record.pressId = cursor.getInt(4);
            record.pressName = cursor.getString(5);
            record.term = cursor.getInt(6);
            record.grade = cursor.getInt(7);
            record.timestamp = cursor.getLong(8);
            return record;
        } finally {
            // Runs on both the null return and the record return, so the cursor is always closed.
            cursor.close();
        }
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
        // commit writes to disk before it returns, so a read made right after sees the new value.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch)
                .commit();
    }
}
