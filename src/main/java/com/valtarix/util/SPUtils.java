/*
 * Saves and reads string and int values by key in the app's private preferences file; every init()
 * returns a new wrapper over that same file.
 */
package com.valtarix.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtarix.WXApplication;

/**
 * 本地保存 token 用户信息等
 */
public class SPUtils {

    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils init() {
        return new SPUtils(WXApplication.instance.getSharedPreferences("valtarix", Context.MODE_PRIVATE));
    }

    public void putString(String key, String value) {
        // apply() writes in the background, so a value can be read at once but may not yet be on
        // disk.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putInt(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
