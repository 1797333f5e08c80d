/*
 * Each method only writes a log line, where the real analytics client reports to its service.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's client: it sends nothing and only logs what it is handed.
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void updateOnlineConfig(Context context) {
        Log.i(TAG, "updateOnlineConfig");
    }

    public static void onEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void onEvent(Context context, String event, Map<String, String> values) {
        Log.i(TAG, "event " + event + " " + values);
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + (context == null ? "" : context.getClass().getSimpleName()));
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + (context == null ? "" : context.getClass().getSimpleName()));
    }

    public static void reportError(Context context, String error) {
        Log.w(TAG, "error " + error);
    }
}
