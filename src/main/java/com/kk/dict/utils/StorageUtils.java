/*
 * Lists the root folders of the mounted storage volumes through StorageManager, wrapping each path
 * in a StorageInfo in the order the manager returns the volumes.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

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

    /** The root folders of the mounted storage volumes. */
    public static List<StorageInfo> getStorageList(Context context) {
        List<StorageInfo> list = new ArrayList<StorageInfo>();
        StorageManager manager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (StorageVolume volume : manager.getStorageVolumes()) {
            // A volume in any state other than mounted is skipped. So is a volume whose
            // getDirectory is null, since it has no folder path to offer.
            if (Environment.MEDIA_MOUNTED.equals(volume.getState()) && volume.getDirectory() != null) {
                list.add(new StorageInfo(volume.getDirectory().getAbsolutePath()));
            }
        }
        // The list is empty when no volume qualifies; it is never null.
        return list;
    }
}
