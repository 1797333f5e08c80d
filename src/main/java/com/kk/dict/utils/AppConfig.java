package com.kk.dict.utils;

import android.app.Application;

/**
 * Global values set once by DictApplication at start.
 */
public class AppConfig {

    public static Application application;

    /** The data folder, ending in "/", e.g. storagePath + "/kkdict_studym/". */
    public static String dataDir;

    /** The storage root chosen on the download page. */
    public static String storagePath;

    public static String versionName;

    public static int versionCode;
}
