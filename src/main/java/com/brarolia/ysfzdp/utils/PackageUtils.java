/*
 * Reports whether the package named in isWxInstalled is installed; the package manager throws
 * NameNotFoundException when it is absent, which maps to false.
 */
package com.brarolia.ysfzdp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 已安装应用检测
 */
public class PackageUtils {

    public static boolean isWxInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
