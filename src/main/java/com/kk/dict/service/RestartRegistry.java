/*
 * Lets the app end its own process on request. register keeps the service, creates a handler and
 * registers a receiver for the self-restart action that only holders of
 * Constants.PERMISSION_BROADCAST can send. When that broadcast arrives, the service is moved to
 * the foreground with a notification, and one second later the handler calls System.exit(0).
 * register must run first, because the receiver and handler use the static fields it sets.
 */
package com.kk.dict.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.kk.dict.studym.R;
import com.kk.dict.utils.Constants;
import com.kk.dict.utils.ErrorHandler;

public class RestartRegistry {
    private static final int RESTART_WHAT = 1;
    private static Service service;
    private static RestartReceiver restartReceiver;
    /**
     * Created inside register, so it is bound to the looper of whichever thread calls register.
     */
    private static RestartHandler restartHandler;
    
    public static void register(Service service) {
        RestartRegistry.service = service;
        restartHandler = new RestartHandler();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.ACTION_SELF_RESTART);
        restartReceiver = new RestartReceiver();
        RestartRegistry.service.registerReceiver(restartReceiver, intentFilter, Constants.PERMISSION_BROADCAST, null);
    }
    
    public static void unregister() {
        if (restartReceiver != null) {
            // Only the receiver is unregistered; service and restartHandler keep their values.
            service.unregisterReceiver(restartReceiver);
        }
    }
    
    private static class RestartReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constants.ACTION_SELF_RESTART)) {
                Notification notification = new Notification();
                notification.icon = R.drawable.ic_launcher;
                // From API 26 a notification needs a channel, so a low-importance channel named
                // after the app is created and a builder-made notification replaces the bare one.
                if (Build.VERSION.SDK_INT >= 26) { // a foreground notification needs a channel from 8.0 on
                    NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.createNotificationChannel(new NotificationChannel("restart",
                            service.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
                    notification = new Notification.Builder(service, "restart").setSmallIcon(R.drawable.ic_launcher).build();
                }
                // Uses notification id 1, separate from the id 2 that WorkService uses for its own
                // foreground notification.
                service.startForeground(1, notification);
                // Waits 1000 ms on the handler before the process exits, so startForeground has
                // already run when the exit happens.
                restartHandler.sendEmptyMessageDelayed(RESTART_WHAT, 1000);
            }
        }
    }
    
    private static class RestartHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            // Only RESTART_WHAT is sent in this file; any other what value goes to
            // ErrorHandler.restartApp.
            switch (msg.what) {
            case RESTART_WHAT:
                System.exit(0);
                break;
            default:
                ErrorHandler.restartApp();
                break;
            }
        }
    }
}
