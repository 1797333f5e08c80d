package com.kk.dict.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.kk.dict.stat.Analytics;

/**
 * Reports states that the code does not expect, and keeps the flag that asks the splash screen to
 * replace the databases after one of them was found corrupt.
 */
public class ErrorHandler {

    private static final String TAG = "kkdict_error";
    private static final String PREFS_NAME = "error_handler";
    private static final String KEY_CLEAR_DATABASES = "clear_databases";

    private static Context context;

    public static void install(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /** True once install has run, so crashes are handled. */
    public static boolean isEnabled() {
        return context != null;
    }

    /** Called by CorruptionHandler: the databases are replaced on the next start. */
    public static void markDatabasesCorrupt() {
        if (context != null) {
            prefs().edit().putBoolean(KEY_CLEAR_DATABASES, true).commit();
        }
    }

    /** True once after a corrupt database was seen; reading it clears the flag. */
    public static boolean shouldClearDatabases() {
        if (context == null || !prefs().getBoolean(KEY_CLEAR_DATABASES, false)) {
            return false;
        }
        prefs().edit().putBoolean(KEY_CLEAR_DATABASES, false).commit();
        return true;
    }

    /** Asks WorkService to restart the app. */
    public static void restartApp() {
        if (context != null) {
            context.sendBroadcast(new Intent(Constants.ACTION_SELF_RESTART));
        }
    }

    public static void reportUnknownType(int value) {
        log("unknown type: " + value);
    }

    public static void unexpected() {
        log("unexpected state");
    }

    public static void log(String message) {
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        Log.w(TAG, message);
        Analytics.reportError(ste.getFileName() + ":" + ste.getLineNumber(), message);
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
