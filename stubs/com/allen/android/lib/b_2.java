// Stand-in for the permission library's settings page call (a shrunk name): opens the app's details settings page.
package com.allen.android.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class b_2 {

    public static void b(Activity activity) throws NoSuchFieldException, IllegalAccessException {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
