/*
 * Each static method passes its call straight to MobclickAgent with the caller's context. Only
 * reportError takes no context; it uses AppConfig.application, so it works where none is at hand,
 * as in CrashHandler.
 */
package com.kk.dict.stat;

import android.content.Context;

import com.kk.dict.utils.AppConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * Hands the app's events, pages and errors on to the analytics service.
 */
public class Analytics {

    public static void init(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }

    public static void onEvent(Context context, String event) {
        MobclickAgent.onEvent(context, event);
    }

    public static void onEventValue(Context context, String event, String key, String value) {
        // The single key and value become a one-entry map, the form the map overload of onEvent
        // takes.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(key, value);
        MobclickAgent.onEvent(context, event, map);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void reportError(String tag, String message) {
        // Tag and message are joined by one space into the single string that is reported.
        MobclickAgent.reportError(AppConfig.application, tag + " " + message);
    }
}
