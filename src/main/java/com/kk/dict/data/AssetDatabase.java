package com.kk.dict.data;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stat.Analytics;
import com.kk.dict.utils.AppConfig;

import java.io.File;

/**
 * A read-only asset database in AppConfig.dataDir + "dict/", opened on first use, shaped as
 * CikuDatabase: a missing or unopenable file reads as version 0 and its queries give empty results.
 */
public class AssetDatabase {

    private final String fileName;
    private int version;
    private SQLiteDatabase database;

    /** Creates the data folder, so AppConfig.dataDir must already be set. */
    protected AssetDatabase(String fileName) {
        this.fileName = fileName;
        File dir = new File(getDirectory());
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /** Returns the folder which contains the database file */
    public String getDirectory() {
        return AppConfig.dataDir + "dict/";
    }

    public String getFileName() {
        return fileName;
    }

    public boolean isInstalled() {
        return new File(getDirectory() + fileName).exists();
    }

    /** Closes the file; the next query opens it again and rereads its version. */
    public synchronized void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    /** The version in the database header, or 0 if the file cannot be opened. */
    public int getVersion() {
        return open() == null ? 0 : version;
    }

    /** The open database, or null when the file is missing or cannot be opened (tried again next call). */
    protected synchronized SQLiteDatabase open() {
        if (database == null && isInstalled()) {
            try {
                database = SQLiteDatabase.openDatabase(getDirectory() + fileName, null, SQLiteDatabase.OPEN_READONLY,
                        new CorruptionHandler());
                version = database.getVersion();
            } catch (Exception e) {
                Analytics.reportError(fileName, e.toString());
            }
        }
        return database;
    }
}
