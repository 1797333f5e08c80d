/*
 * Runs as a started, unbindable service that sets up background work and sends usage statistics.
 * onCreate starts and schedules a WorkTimer, registers the unzip, restart and download receivers,
 * then runs three checks: missing packages, a daily report and the network type, and on old API
 * levels enters the foreground. onDestroy stops the timer, unregisters the receivers and closes
 * DatabaseHelper. The daily report runs at most once per calendar day, using a timestamp kept in
 * SharedPreferences, and only when a network is available. The timestamp is saved only after the
 * report is sent.
 */
package com.kk.dict.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.kk.dict.data.DatabaseHelper;
import com.kk.dict.download.DownloadManager2;
import com.kk.dict.stat.Analytics;
import com.kk.dict.stat.StatKeys;
import com.kk.dict.studym.provider.PackageProvider;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.NetworkUtils;

import java.util.Calendar;
import java.util.Date;

public class WorkService extends Service {
    private static final String DAILY_PREFS_NAME = "daily_things";
    private static final String TIME_KEY = "time";
    /**
     * Foreground notification id, different from the id 1 used by RestartRegistry.
     */
    private static final int NOTIFICATION_ID = 2;
    
    private WorkTimer workTimer;
    
    @Override
    public IBinder onBind(Intent intent) {
        
        // Returning null refuses binding, so the service can only be started.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        workTimer = new WorkTimer(this);
        workTimer.start();
        workTimer.schedule();
        
        // Each registration here has a matching unregister in onDestroy; they are kept in pairs so
        // no receiver outlives the service.
        UnzipReceiverRegistry.register(this);
        RestartRegistry.register(this);
        DownloadRegistry.register(this);
        
        checkMissingPackages();
        runDailyCheck();
        reportNetworkType();
        
        startForegroundIfNeeded();
    }
    
    @Override
    public void onDestroy() {
        workTimer.stop();
        UnzipReceiverRegistry.unregister(this);
        RestartRegistry.unregister();
        
        // The database is closed before the download receiver is removed.
        DatabaseHelper.close();
        DownloadRegistry.unregister(this);
        
        super.onDestroy();
    }
    
    private void checkMissingPackages() {
        // Only package type 2 is checked.
        int[] types = {2};
        int missingCount = 0;
        String missingName = "";
        int totalCount = 0;
        for (int type : types) {
            String packageName = AppUtils.packageNameOf(type);
            PackageProvider.PackageRecord record = PackageProvider.getRecord(this, packageName);
            // A package counts as complete only when it has started, is ready, and its downloaded
            // amount equals its total; partial or unrecorded packages are skipped entirely.
            if (record != null && record.downloaded != 0 
                    && record.ready && record.downloaded == record.total) {
                totalCount++;
                //just determine whether the package is missed
                boolean downloaded = DownloadManager2.isDownloaded(type);
                if (!downloaded) {
                    missingCount++;
                    // Names are joined with a trailing '#', for example "pkgA#".
                    missingName += packageName + "#";
                    Analytics.onEventValue(this, StatKeys.LOCAL_PACKAGE_MISSING3,
                            StatKeys.LOCAL_PACKAGE_MISSING_KEY3, packageName);
                }
            }
        }
        
        // The summary event is sent only when every complete package is missing. With the single
        // type here, one complete and missing package gives "(1): pkgA#".
        if (totalCount > 0
                && missingCount > 0
                && totalCount == missingCount) {
            Analytics.onEventValue(this, StatKeys.LOCAL_PACKAGE_MISSING2,
                    StatKeys.LOCAL_PACKAGE_MISSING_KEY2, "(" + missingCount + "): " + missingName);
        }
    }
    
    private void runDailyCheck() {
        SharedPreferences sp = getSharedPreferences(DAILY_PREFS_NAME, Context.MODE_PRIVATE);
        long time = sp.getLong(TIME_KEY, 0);
        // Zero means no report has ever been saved, so the report runs at once.
        if (time == 0) {
            reportDaily(sp);
        } else {
            Date oldDate = new Date(time);
            Calendar oldCalendar = Calendar.getInstance();
            oldCalendar.setTime(oldDate);
            
            Date nowDate = new Date(System.currentTimeMillis());
            Calendar nowCalendar = Calendar.getInstance();
            nowCalendar.setTime(nowDate);
            
            // If the clock is behind the stored time, nothing is sent until it passes it again.
            if (System.currentTimeMillis() > time) {
                // Year, then month, then day are compared. Example: saved 10 May 23:00 and now 11
                // May 08:00 sends a report, while saved and now both on 10 May sends nothing.
                if (nowCalendar.get(Calendar.YEAR) > oldCalendar.get(Calendar.YEAR)) {
                    reportDaily(sp);
                } else if (nowCalendar.get(Calendar.MONTH) > oldCalendar.get(Calendar.MONTH)) {
                    reportDaily(sp);
                } else if (nowCalendar.get(Calendar.DAY_OF_MONTH) > oldCalendar.get(Calendar.DAY_OF_MONTH)) {
                    reportDaily(sp);
                }
            }
        }
    }
    
    private void reportNetworkType() {
        Analytics.onEventValue(this, StatKeys.NETWORK_TYPE, StatKeys.NETWORK_TYPE_KEY,
                String.valueOf(NetworkUtils.getNetworkType(this)));
    }
    
    private void startForegroundIfNeeded() {
        // Only API 17 and below enter the foreground from here, with an empty notification.
        if (Build.VERSION.SDK_INT <= 17) {
            this.startForeground(NOTIFICATION_ID, new Notification());
        }
    }
    
    private void reportDaily(SharedPreferences sp) {
        // Without a network the timestamp is left unchanged, so the next onCreate tries again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            ServiceBootstrap.start(this);
            DatabaseHelper.init(this);
            reportPackageChannel();
            reportCpuInfo();
            // Saved last, so the day counts as reported only after both events have been sent.
            saveLastRunTime(sp);
        }
    }
    
    private void reportPackageChannel() {
        Analytics.onEventValue(this, StatKeys.PACKAGE_CHANNEL, StatKeys.PACKAGE_CHANNEL_KEY, AppUtils.getChannel(this));
    }
    
    private void reportCpuInfo() {
        // Gives strings such as "armeabi-v7a(armeabi)".
        String cpu = Build.CPU_ABI + "(" + Build.CPU_ABI2 + ")";
        Analytics.onEventValue(this, StatKeys.MACHINE_CPU, StatKeys.MACHINE_CPU_KEY, cpu);
    }
    
    private void saveLastRunTime(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(TIME_KEY, System.currentTimeMillis());
        // apply writes asynchronously; the in-memory preferences are updated at once.
        editor.apply();
    }
    
}
