/*
 * Static helpers that start an activity, copy text with user feedback, and resolve colour
 * resources through the application instance, so no activity is needed.
 */
package com.brarolia.ysfzdp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.brarolia.ysfzdp.app.AMTApplication;

/**
 * 页面跳转与常用操作
 */
public class ActivityHelper {

    public static void startActivity(Activity activity, Class<?> cls, boolean finish) {
        activity.startActivity(new Intent(activity, cls));
        // Finishing after the start removes the current screen from the back stack, so pressing
        // back does not return to it.
        if (finish) activity.finish();
    }

    /**
     * 复制文本并提示，长按的 view 给出触感反馈
     */
    public static void copyText(Context context, String text, String toast, View view) {
        ClipboardUtils.copy(context, text);
        // view must not be null, since the feedback is performed on it.
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        ToastUtils.show(toast);
    }

    public static int getColor(int colorRes) {
        return ContextCompat.getColor(AMTApplication.getInstance(), colorRes);
    }
}
