/*
 * Reads the active network from ConnectivityManager; checkNet reports any connected network, while
 * isWIFIConnection reports only a connected Wi-Fi network.
 */
package com.calrolix.android.vetdrug.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts as no network, so both checks then return false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /**
     * True when a network is connected.
     */
    public static boolean checkNet(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isWIFIConnection(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Mobile data and other network types return false even when connected.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
