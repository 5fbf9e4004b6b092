/*
 * Runs one AMap location request at a time: startOnceLocation builds a client set for a single fix
 * with address and hands the results to the listener, and release stops and destroys the client
 * started last.
 */
package com.valtarix.util;

import android.content.Context;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * 高德 单次定位
 */
public class LocationUtils {

    private AMapLocationClient client;

    public void startOnceLocation(Context context, AMapLocationListener listener) {
        // The application context keeps the client from holding on to an activity.
        client = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        client.setLocationOption(option);
        client.setLocationListener(listener);
        client.startLocation();
    }

    public void release() {
        if (client != null) {
            client.stopLocation();
            client.onDestroy();
            client = null;
        }
    }
}
