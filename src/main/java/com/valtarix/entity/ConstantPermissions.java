/*
 * Fixed pairs of permissions, one for storage and one for location, kept as arrays so that each
 * pair can be requested in one call.
 */
package com.valtarix.entity;

import android.Manifest;

public class ConstantPermissions {

    /**
     * 存储权限 下载安装应用时需要
     */
    public static final String[] appStartPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 定位权限
     */
    public static final String[] LocationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
}
