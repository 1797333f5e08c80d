/*
 * Gathers the app's static helpers. It opens links, makes HTTP GETs through openConnection, and
 * checks free space on the storage root that PreferenceHelper saved. It also maps a package's two
 * phases, download then unzip, onto one percentage, and copies, sizes and deletes folders
 * recursively. The stream loop in copy is shared by httpGet and copyDirectory; it leaves both
 * streams open, so each caller closes them itself.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.kk.dict.studym.R;
import com.kk.dict.studym.provider.PreferenceHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class AppUtils {

    /**
     * The meta-data key that getChannel looks up in the manifest.
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /** Share of the row's percentage that the download phase takes; the unzip phase has the rest. */
    private static final int DOWNLOAD_SHARE = 80;

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * GETs the url, puts the body into result and returns the HTTP status, or 0 when no answer
     * came.
     */
    public static int httpGet(String url, ValueHolder<String> result) {
        HttpURLConnection connection = null;
        try {
            connection = openConnection(url);
            int status = connection.getResponseCode();
            // A status of 400 or more has its body on the error stream, so error pages are read
            // into result as well. If the stream is null, result keeps whatever it held before.
            InputStream is = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (is != null) {
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                copy(is, os);
                is.close();
                result.value = os.toString("UTF-8");
            }
            return status;
        } catch (IOException e) {
            // A failed connect, a timeout or a failed read all end here. result may hold nothing
            // new, and the caller tells this case apart by the 0.
            return 0;
        } finally {
            if (connection != null) {
                // Runs on every path, including the IOException one.
                connection.disconnect();
            }
        }
    }

    /** An HTTP connection to url with the app's timeouts; it goes through the JVM's proxy settings. */
    public static HttpURLConnection openConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(Constants.LONG_TIMEOUT_MS);
        connection.setReadTimeout(Constants.LONG_TIMEOUT_MS);
        return connection;
    }

    /** The character's code point, which is its row id in the zidian database. */
    public static int getWordCode(String word) {
        if (word == null || word.length() == 0) {
            return 0;
        }
        // codePointAt reads a surrogate pair as one code point, so a character outside the Basic
        // Multilingual Plane gives its full value. For example, "A" gives 65. A null or empty word
        // gives 0.
        return word.codePointAt(0);
    }

    public static String packageNameOf(int type) {
        switch (type) {
        case 2:
            return Constants.VOICE_KEY;
        default:
            // Only type 2 has a package name; any other type is reported before the method
            // returns.
            ErrorHandler.reportUnknownType(type);
            return "";
        }
    }

    /** True when the storage has room for the package; otherwise a toast says it is full. */
    public static boolean canDownload(Context context, int type) {
        // The check ignores type: every package needs the same minimum. If getAvailableSpace
        // cannot read the path, it returns 0, so the check fails and the toast shows.
        long needed = Constants.MIN_DOWNLOAD_SIZE + Constants.MIN_FREE_SPACE;
        if (getAvailableSpace(PreferenceHelper.getStoragePath(context)) < needed) {
            Toast.makeText(context, R.string.splash_sdcard_full, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /** The download phase's step (0 to 100) as the row's one percentage. */
    public static int calculateDownloadProgress(int type, int progress) {
        // The multiplication comes before the integer division to keep precision. A step equal to
        // MAX_PROGRESS gives DOWNLOAD_SHARE, 80, and step 0 gives 0.
        return progress * DOWNLOAD_SHARE / Constants.MAX_PROGRESS;
    }

    /** The unzip phase's step (0 to 100) as the row's one percentage, after the download's. */
    public static int calculateUnzipProgress(int type, int progress) {
        // Step 0 gives 80, where the download phase ended. A step equal to MAX_PROGRESS gives 80 +
        // (MAX_PROGRESS - 80) = MAX_PROGRESS, so the two phases join without a gap.
        return DOWNLOAD_SHARE + progress * (Constants.MAX_PROGRESS - DOWNLOAD_SHARE) / Constants.MAX_PROGRESS;
    }

    public static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a missing or unreadable folder, so that folder adds 0 to the
        // total.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    public static boolean copyDirectory(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        if (!target.exists() && !target.mkdirs()) {
            return false;
        }
        // A source that is not a readable folder has no list, and the copy fails.
        File[] children = source.listFiles();
        if (children == null) {
            return false;
        }
        try {
            for (File child : children) {
                File dest = new File(target, child.getName());
                if (child.isDirectory()) {
                    // The first failing subfolder stops the copy. What was already copied stays in
                    // place.
                    if (!copyDirectory(child.getPath(), dest.getPath())) {
                        return false;
                    }
                } else {
                    InputStream is = new FileInputStream(child);
                    // FileOutputStream overwrites a file of the same name in the target.
                    OutputStream os = new FileOutputStream(dest);
                    copy(is, os);
                    is.close();
                    os.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // The children go first because File.delete fails on a folder that is not empty.
                // Each delete's result is ignored.
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** Free bytes on the storage that holds path, or 0 when it can't be read. */
    public static long getAvailableSpace(String path) {
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, which the catch
            // below turns into 0.
            return new StatFs(path).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static boolean isSdcardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSdcardAvailableSize(Context context) {
        return getAvailableSpace(PreferenceHelper.getStoragePath(context));
    }

    /** The channel named in the manifest's meta-data, or "" without one. */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data == null ? "" : data.getString(CHANNEL_KEY, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** True when this app's process is in the foreground. */
    public static boolean isAppVisible(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only the process named like the package is checked. Returning false when it is not
            // listed covers the case where the process is not running in the foreground at all.
            if (process.processName.equals(context.getPackageName())) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Sets the interrupt flag again so code higher up can still see the interrupt.
            Thread.currentThread().interrupt();
        }
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        // Reads the default display's metrics, while getScreenHeight reads the resources' metrics.
        // The two sources can differ, for example when they account for system bars differently.
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // read returns -1 at the end of the stream, which ends the loop. Neither stream is closed
        // here.
        while ((read = is.read(buffer)) > 0) {
            os.write(buffer, 0, read);
        }
    }
}
