package com.kk.dict.download;

import android.content.Context;

/**
 * SKELETON (signatures agreed; the download developer writes the bodies).
 * Downloads, unzips and deletes the packages; type 2 is the voice package.
 */
public class DownloadManager2 {

    public static void download(Context context, int type, boolean background) {
    }

    public static void pauseDownload(Context context, int type) {
    }

    public static void delete(Context context, int type) {
    }

    public static boolean isDownloading(int type) {
        return false;
    }

    public static boolean isDeleting(int type) {
        return false;
    }

    public static boolean isInstalled(int type) {
        return false;
    }

    public static boolean isDownloaded(int type) {
        return false;
    }

    public static boolean isPaused(Context context, int type) {
        return false;
    }

    public static boolean hasNewerVersion(Context context, int type) {
        return false;
    }

    public static boolean needsUpgrade(Context context, int type) {
        return false;
    }
}
