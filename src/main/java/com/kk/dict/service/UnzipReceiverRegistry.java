/*
 * Shows short toasts when package unzipping or deletion finishes. register creates a receiver and
 * listens, with a permission guard, for the unzip-finished and delete-finished actions. An unzip
 * result is shown only when it succeeded, the app is visible and the sender marked the job as
 * foreground, with separate messages for an upgrade and a first download. Only package type 2 has
 * messages; other types are passed to ErrorHandler.reportUnknownType. A delete result always shows
 * a toast.
 */
package com.kk.dict.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.Toast;

import com.kk.dict.studym.R;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;

public class UnzipReceiverRegistry {
    /**
     * Reassigned on each register and never cleared, so unregister acts on the latest instance.
     */
    private static UnzipReceiver unzipReceiver;
    
    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_UNZIP_FINISHED);
        intentFilter.addAction(Constants.ACTION_DELETE_FINISHED);
        unzipReceiver = new UnzipReceiver();
        context.registerReceiver(unzipReceiver, intentFilter, Constants.PERMISSION_BROADCAST, null);
    }
    
    public static void unregister(Context context) {
        if (unzipReceiver != null) {
            context.unregisterReceiver(unzipReceiver);
        }
    }
    
    private static class UnzipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_UNZIP_FINISHED)) {
                boolean result = intent.getBooleanExtra(Constants.PARAM_UNZIP_RESULT, false);
                // The background extra defaults to true, so an intent without it shows nothing; a
                // toast needs the sender to set it to false explicitly.
                if (result && AppUtils.isAppVisible(context)
                        && !intent.getBooleanExtra(Constants.PARAM_UNZIP_BACKGROUND, true)) {
                    boolean upgrade = intent.getBooleanExtra(Constants.PARAM_UNZIP_UPGRADE, false);
                    // A missing type extra reads as 0, which hits the default branch and is
                    // reported as unknown.
                    int packageType = intent.getIntExtra(Constants.PARAM_UNZIP_TYPE, 0);
                    if (upgrade) {
                        switch (packageType) {
                        case 2:
                            Toast.makeText(context, R.string.voice_upgrade_finish,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            ErrorHandler.reportUnknownType(packageType);
                            break;
                        }
                    } else {
                        switch (packageType) {
                        case 2:
                            Toast.makeText(context, R.string.voice_download_finish,
                                    Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            ErrorHandler.reportUnknownType(packageType);
                            break;
                        }
                    }
                }
            } else if (action.equals(Constants.ACTION_DELETE_FINISHED)) {
                // Unlike the unzip branch, this toast does not check whether the app is visible.
                Toast.makeText(context, R.string.package_delete_succ, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
