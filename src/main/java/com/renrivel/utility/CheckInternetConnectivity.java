/*
 * Static helper that reports whether the device currently has a connected active network, using
 * the platform ConnectivityManager.
 */
package com.renrivel.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckInternetConnectivity {

    /**
     * True when the active network is connected, whatever its type.
     */
    public static boolean checkInternetConnection(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as offline.
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        // No active network gives null, which counts as offline. A connected network does not
        // prove the server is reachable.
        return info != null && info.isConnected();
    }
}
