/*
 * Reads the active network from ConnectivityManager and answers three questions about it: its
 * type, whether it is connected, and whether it is a connected mobile network. All three go
 * through getActiveNetwork, which gives null when there is no manager or no active network.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /** The type of the active network (ConnectivityManager.TYPE_*), or -1 without one. */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // The type is returned even while the network is still connecting; only the other two
        // methods check isConnected.
        return info == null ? -1 : info.getType();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isMobileNetwork(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A Wi-Fi connection gives false here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
