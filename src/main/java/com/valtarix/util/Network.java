/*
 * Reports whether the device has an active network that is connected, asking the connectivity
 * service through WXApplication.instance; no active network counts as not connected.
 */
package com.valtarix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valtarix.WXApplication;

public class Network {

    /**
     * @return 当前是否有可用网络
     */
    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) WXApplication.instance
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
