package com.kk.dict.service;

import android.content.Context;

import com.kk.dict.download.DownloadManager2;
import com.kk.dict.studym.provider.PreferenceHelper;
import com.kk.dict.utils.NetworkUtils;

/**
 * The service's recurring work, off the main thread: reads the package list again, and when the
 * user chose automatic downloads and the network is not mobile data, downloads the voice package
 * (type 2) in the background if it is not installed.
 */
public class ServiceBootstrap {

    public static void start(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (DownloadManager2.refreshPackageList() && PreferenceHelper.isAutoDownload(app)
                        && !NetworkUtils.isMobileNetwork(app) && !DownloadManager2.isInstalled(2)) {
                    DownloadManager2.download(app, 2, true);
                }
            }
        }, "service-bootstrap").start();
    }
}
