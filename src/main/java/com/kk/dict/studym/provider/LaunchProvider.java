package com.kk.dict.studym.provider;

import android.content.Context;

import com.kk.dict.studym.provider.BookTable.BookRecord;

/**
 * SKELETON (signatures agreed; the data-layer developer writes the bodies).
 */
public class LaunchProvider {

    /** The newest saved book, or null when none was saved. */
    public static BookRecord getRecord(Context context) {
        return null;
    }

    public static void setFirstLaunch(Context context, boolean firstLaunch) {
    }
}
