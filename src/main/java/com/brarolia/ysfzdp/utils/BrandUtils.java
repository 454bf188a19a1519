/*
 * Reads the device brand in lower case and the CHANNEL value from this app's manifest meta-data,
 * returning empty strings instead of null.
 */
package com.brarolia.ysfzdp.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.brarolia.ysfzdp.app.AMTApplication;

/**
 * 手机品牌与渠道
 */
public class BrandUtils {

    /**
     * 小写的手机品牌，如 oppo、vivo
     */
    public static String getBrand() {
        return Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
    }

    /**
     * 清单 meta-data CHANNEL 中的渠道名
     */
    public static String getChannel() {
        try {
            AMTApplication app = AMTApplication.getInstance();
            ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application declares none; a missing key, or one whose
            // value is not a string, yields the "" default.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
