package com.kk.dict.data;

import android.database.DatabaseErrorHandler;
import android.database.DefaultDatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.utils.AppConfig;
import com.kk.dict.utils.ErrorHandler;

/**
 * Reports a corrupt database and has the splash screen replace the databases on the next start.
 */
public class CorruptionHandler implements DatabaseErrorHandler {

    @Override
    public void onCorruption(SQLiteDatabase database) {
        Analytics.onEventValue(AppConfig.application, StatKeys.DATABASE_CORRUPTION3, StatKeys.DATABASE_CORRUPTION_KEY,
                database.getPath());
        ErrorHandler.markDatabasesCorrupt();
        new DefaultDatabaseErrorHandler().onCorruption(database);
    }
}
