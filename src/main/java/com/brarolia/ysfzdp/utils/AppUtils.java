/*
 * Converts dp to pixels using the application's display density, and reads this app's version
 * name.
 */
package com.brarolia.ysfzdp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.brarolia.ysfzdp.app.AMTApplication;

/**
 * 尺寸换算与应用信息
 */
public class AppUtils {

    public static int dp2px(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 2 dp at
        // density 2.75 gives 5.5 + 0.5 = 6 px.
        return (int) (dp * AMTApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
