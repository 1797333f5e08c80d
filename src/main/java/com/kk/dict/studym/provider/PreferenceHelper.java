/*
 * Reads and writes the user's settings in the private "settings" preferences file. Each getter
 * supplies its default when the key was never written. Each setter commits at once, so a value is
 * on disk before the setter returns. Every method goes through prefs, which opens the same file.
 */
package com.kk.dict.studym.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

/**
 * The user's settings, kept in SharedPreferences.
 */
public class PreferenceHelper {

    /**
     * The key strings are the names stored on the device; renaming one makes the value saved under
     * the old name unreadable, and the getter then returns its default.
     */
    private static final String PREFS_NAME = "settings";
    private static final String KEY_STORAGE_PATH = "storage_path";
    private static final String KEY_AUTO_DOWNLOAD = "auto_download";
    private static final String KEY_FONT_SIZE = "font_size";
    private static final String KEY_PRESS_PROMPT = "press_prompt_visible";
    private static final String KEY_DETAIL_PROMPT = "detail_prompt_visible";
    private static final String KEY_SELECTED_BOOK_ID = "selected_book_id";
    private static final String KEY_SELECTED_BOOK_TAG = "selected_book_tag";

    /** Font sizes; each is also the id of the text row that heads the HTML pages in that size. */
    public static final int FONT_SIZE_SMALL = 1;
    public static final int FONT_SIZE_MIDDLE = 2;
    public static final int FONT_SIZE_LARGE = 3;

    /** The storage root that holds the data folder; the external storage root by default. */
    public static String getStoragePath(Context context) {
        // Without a saved path, this falls back to the external storage root each time it is read;
        // nothing is written until setStoragePath is called.
        return prefs(context).getString(KEY_STORAGE_PATH,
                Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public static void setStoragePath(Context context, String path) {
        prefs(context).edit().putString(KEY_STORAGE_PATH, path).commit();
    }

    public static boolean isAutoDownload(Context context) {
        return prefs(context).getBoolean(KEY_AUTO_DOWNLOAD, false);
    }

    public static void setAutoDownload(Context context, boolean auto) {
        prefs(context).edit().putBoolean(KEY_AUTO_DOWNLOAD, auto).commit();
    }

    public static int getFontSize(Context context) {
        // With no saved size this returns FONT_SIZE_MIDDLE, 2. Any int that was saved is returned
        // unchecked, even one outside 1 to 3.
        return prefs(context).getInt(KEY_FONT_SIZE, FONT_SIZE_MIDDLE);
    }

    public static void setFontSize(Context context, int size) {
        prefs(context).edit().putInt(KEY_FONT_SIZE, size).commit();
    }

    public static boolean isPressPromptVisible(Context context) {
        // Both prompts default to visible, so they show until their setter stores false.
        return prefs(context).getBoolean(KEY_PRESS_PROMPT, true);
    }

    public static void setPressPromptVisible(Context context, boolean visible) {
        prefs(context).edit().putBoolean(KEY_PRESS_PROMPT, visible).commit();
    }

    public static boolean isDetailPromptVisible(Context context) {
        return prefs(context).getBoolean(KEY_DETAIL_PROMPT, true);
    }

    public static void setDetailPromptVisible(Context context, boolean visible) {
        prefs(context).edit().putBoolean(KEY_DETAIL_PROMPT, visible).commit();
    }

    public static void saveSelectedBook(Context context, int bookId, String tag) {
        // The id and the tag go into one editor and one commit, so both values are written
        // together.
        prefs(context).edit().putInt(KEY_SELECTED_BOOK_ID, bookId).putString(KEY_SELECTED_BOOK_TAG, tag).commit();
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
