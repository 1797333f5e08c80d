package com.kk.dict.data;

import android.content.Context;

/**
 * Sets up what the app needs before its first screen: the user database.
 */
public class AppInitializer {

    public static void init(Context context) {
        DatabaseHelper.init(context);
    }
}
