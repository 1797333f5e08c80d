/*
 * Starts file downloads when asked by broadcast and opens each file once the system reports it
 * finished. register creates one receiver and registers it twice: once for the app's own
 * download-request action, which only senders holding Constants.PERMISSION_BROADCAST can deliver,
 * and once for the system download-complete broadcast. A request either enqueues the URL with the
 * system DownloadManager, recording its id in the receiver's pending set, or hands the URL to
 * AppUtils.openUrl when the system download provider is disabled. On completion, every pending id
 * is queried, finished ones are dropped and successful files are opened. Call register before
 * unregister; unregister with nothing registered does nothing.
 */
package com.kk.dict.service;

import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.file.open.util.FileOpener;
import com.kk.dict.stat.Analytics;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Constants;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DownloadRegistry {
    /**
     * Package whose enabled state decides between enqueuing the download and opening the URL
     * elsewhere.
     */
    private static final String DOWNLOAD_PROVIDER_PACKAGE = "com.android.providers.downloads";
    /**
     * Shared by both registrations, so the single unregisterReceiver call in unregister removes
     * both filters at once; null whenever nothing is registered.
     */
    private static DownloadReceiver downloadReceiver;
    
    public static void register(Context context) {
        downloadReceiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_DOWNLOAD_FILE);
        // The permission argument restricts this filter to senders holding
        // Constants.PERMISSION_BROADCAST.
        context.registerReceiver(downloadReceiver, intentFilter, Constants.PERMISSION_BROADCAST, null);
        // No permission here, since this filter receives the system's own completion broadcast.
        context.registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    public static void unregister(Context context) {
        if (downloadReceiver != null) {
            context.unregisterReceiver(downloadReceiver);
            // Cleared so a second unregister skips the call, because unregistering a receiver that
            // is not registered throws IllegalArgumentException.
            downloadReceiver = null;
        }
    }
    
    private static class DownloadReceiver extends BroadcastReceiver {
        /**
         * Ids enqueued by this receiver that have not yet been seen as successful or failed; held
         * in memory only, so they are lost when the receiver is replaced or unregistered.
         */
        private Set<Long> pendingDownloadIds = new HashSet<Long>();
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_DOWNLOAD_FILE)) {
                String url = intent.getStringExtra(Constants.PARAM_DOWNLOAD_URL);
                if (!TextUtils.isEmpty(url)) {
                    PackageManager packageManager = context.getPackageManager();
                    // Default and enabled both mean the provider is usable; any other state, such
                    // as disabled by the user, takes the openUrl branch.
                    int state = packageManager.getApplicationEnabledSetting(DOWNLOAD_PROVIDER_PACKAGE);
                    if (state != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                            && state != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) { //system download provider has been disabled
                        AppUtils.openUrl(context, url);
                    } else {
                        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                        Request request = new Request(Uri.parse(url));
                        // Wi-Fi or mobile data is allowed, but roaming is refused on the next
                        // line.
                        request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
                        request.setAllowedOverRoaming(false);
                        request.setVisibleInDownloadsUi(true);
                        long downloadId = manager.enqueue(request);
                        pendingDownloadIds.add(downloadId);
                    }
                }
            } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Query query = new Query();
                // setFilterById takes a primitive long[], so the boxed set is copied element by
                // element.
                long[] ids = new long[pendingDownloadIds.size()];
                Long[] idsAry = pendingDownloadIds.toArray(new Long[0]);
                for (int i = 0; i < idsAry.length; i++) {
                    ids[i] = idsAry[i];
                }
                query.setFilterById(ids);                
                Cursor cursor = null;
                try {
                    cursor = manager.query(query);
					if(cursor != null && cursor.getCount() > 0){
						cursor.moveToFirst();
	                    int idIndex = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
	                    int statusIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
	                    int filePathIndex = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
	                    do {
	                        long id = cursor.getLong(idIndex);
	                        int status = cursor.getInt(statusIndex);
	                        // A completion broadcast can arrive while other ids are still running;
	                        // those rows keep their id for the next broadcast. Example: pending
	                        // {5, 7}, 5 successful and 7 running leaves {7} and opens only file 5.
	                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
	                            pendingDownloadIds.remove(id);
	                        }
	                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
	                            String filePath = cursor.getString(filePathIndex);
	                            FileOpener.open(context, new File(filePath));
	                        }						
	                    } while (cursor.moveToNext());
					}
                } catch (Exception e) {
					// Element 0 of a fresh Throwable is this method itself, so the report names
					// this file and this line rather than the place the exception was thrown.
					StackTraceElement[] stackElements = new Throwable().getStackTrace();
					StackTraceElement ste = stackElements[0];
					String className = ste.getFileName();
					int lineNum = ste.getLineNumber();
					Analytics.reportError(className + ":" + lineNum, e.getMessage());
				} finally {					
					// Closed in finally so the cursor is released on both the normal and the
					// exception path.
					if(cursor != null){
						cursor.close();
					}
				}
            }
        }
    }
}
