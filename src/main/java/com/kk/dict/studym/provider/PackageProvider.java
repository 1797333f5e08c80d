package com.kk.dict.studym.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.kk.dict.data.DatabaseHelper;

/**
 * The packages' bookkeeping, one row a package name, in the user database: bytes downloaded, the
 * package's size, whether it is unzipped and ready, the installed version and a status code that
 * the download page sets.
 */
public class PackageProvider {

    public static final String TABLE_NAME = "package";

    public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME
            + " (name TEXT PRIMARY KEY, downloaded INTEGER, total INTEGER, ready INTEGER, version INTEGER,"
            + " status INTEGER)";

    public static class PackageRecord {
        public String name;
        public long downloaded;
        public long total;
        public boolean ready;
        public int version;
        public int status;
    }

    /** The package's row, or null when it has none. */
    public static PackageRecord getRecord(Context context, String name) {
        Cursor cursor = DatabaseHelper.getDatabase(context).rawQuery(
                "SELECT downloaded, total, ready, version, status FROM " + TABLE_NAME + " WHERE name = ?",
                new String[] { name });
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            PackageRecord record = new PackageRecord();
            record.name = name;
            record.downloaded = cursor.getLong(0);
            record.total = cursor.getLong(1);
            record.ready = cursor.getInt(2) != 0;
            record.version = cursor.getInt(3);
            record.status = cursor.getInt(4);
            return record;
        } finally {
            cursor.close();
        }
    }

    /** Writes the record as the row of its name. */
    public static void save(Context context, PackageRecord record) {
        ContentValues values = new ContentValues();
        values.put("name", record.name);
        values.put("downloaded", record.downloaded);
        values.put("total", record.total);
        values.put("ready", record.ready ? 1 : 0);
        values.put("version", record.version);
        values.put("status", record.status);
        DatabaseHelper.getDatabase(context).replace(TABLE_NAME, null, values);
    }

    public static void delete(Context context, String name) {
        DatabaseHelper.getDatabase(context).delete(TABLE_NAME, "name = ?", new String[] { name });
    }

    /** Sets the status of a package that has a row. */
    public static void setStatus(Context context, String name, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        DatabaseHelper.getDatabase(context).update(TABLE_NAME, values, "name = ?", new String[] { name });
    }
}
