/*
 * Sets the status bar's look from two flags: layout-stable is always on, isUserColorBg adds
 * full-screen layout and a transparent bar, isDark adds light-status-bar for dark icons, and the
 * result replaces the window's earlier UI flags.
 */
package com.valtarix.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public class StatusUtils {

    /**
     * @param isUserColorBg 页面自己的颜色铺到状态栏下 状态栏透明
     * @param isDark        深色状态栏文字图标
     */
    public static void setDarkMode(Activity activity, boolean isUserColorBg, boolean isDark) {
        Window window = activity.getWindow();
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (isUserColorBg) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            window.setStatusBarColor(Color.TRANSPARENT);
        }
        if (isDark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
