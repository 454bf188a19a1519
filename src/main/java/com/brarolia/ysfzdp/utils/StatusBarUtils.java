/*
 * Sets the status bar colour from a colour resource and switches its icons between light and dark.
 * Each does nothing on system versions without that feature.
 */
package com.brarolia.ysfzdp.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * 状态栏颜色与图标明暗
 */
public class StatusBarUtils {

    public static void setColor(Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(ActivityHelper.getColor(colorRes));
        }
    }

    /**
     * light 为 true 时状态栏图标为深色，用于浅色背景
     */
    public static void setLightMode(Activity activity, boolean light) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            // Only the light-status-bar bit is set or cleared; other system UI flags already on
            // the decor view are kept.
            flags = light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decor.setSystemUiVisibility(flags);
        }
    }
}
