package com.kk.dict.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the storages the package folder can live on.
 */
public class StorageUtils {

    public static class StorageInfo {
        public final String path;

        public StorageInfo(String path) {
            this.path = path;
        }
    }

    /**
     * The roots of the mounted storages: each of the app's external files folders
     * (ROOT/Android/data/PACKAGE/files) gives its ROOT.
     */
    public static List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                continue;
            }
            String path = dir.getAbsolutePath();
            int end = path.indexOf("/Android/data/");
            list.add(new StorageInfo(end < 0 ? path : path.substring(0, end)));
        }
        return list;
    }
}
