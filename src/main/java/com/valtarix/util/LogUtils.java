/*
 * Writes debug logs under one fixed tag; a null message is logged as the text null.
 */
package com.valtarix.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "valtarix";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
