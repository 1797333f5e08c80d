package com.kk.dict.studym.provider;

import android.content.Context;

/**
 * SKELETON (signatures agreed; the download developer writes the bodies and may add members that
 * DownloadManager2 needs).
 * The packages' bookkeeping, one row a package name, in the user database.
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
        return null;
    }

    public static void setStatus(Context context, String name, int status) {
    }
}
