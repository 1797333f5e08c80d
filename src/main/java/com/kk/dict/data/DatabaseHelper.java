/*
 * Keeps one process-wide SQLiteOpenHelper for user.db behind static synchronized methods. init
 * creates it once; getDatabase creates it on demand and returns the writable database. close
 * releases it, so the next call builds a fresh helper. The first open creates all four tables.
 */
package com.kk.dict.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kk.dict.studym.provider.BookTable;
import com.kk.dict.studym.provider.FavoriteTable;
import com.kk.dict.studym.provider.HistoryTable;
import com.kk.dict.studym.provider.PackageProvider;

/**
 * The user's own database: chosen books, favorites, history and the packages' bookkeeping.
 */
public class DatabaseHelper {

    private static final String DB_NAME = "user.db";
    private static final int DB_VERSION = 1;

    private static OpenHelper helper;

    public static synchronized void init(Context context) {
        if (helper == null) {
            // The application context keeps the static helper from holding on to an activity.
            helper = new OpenHelper(context.getApplicationContext());
        }
    }

    public static synchronized SQLiteDatabase getDatabase(Context context) {
        init(context);
        return helper.getWritableDatabase();
    }

    public static synchronized void close() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(BookTable.CREATE_SQL);
            db.execSQL(FavoriteTable.CREATE_SQL);
            db.execSQL(HistoryTable.CREATE_SQL);
            db.execSQL(PackageProvider.CREATE_SQL);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
