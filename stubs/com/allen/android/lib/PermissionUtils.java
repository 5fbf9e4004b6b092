// Stand-in for PermissionUtils' settings page call: opens the app's details settings page.
package com.allen.android.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionUtils {

    public static void toPermissionSetting(Context context) throws NoSuchFieldException, IllegalAccessException {
        context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null)));
    }
}
