/*
 * Shows short toasts through the application context, either as plain text or as a centred custom
 * view with an icon above the text.
 */
package com.brarolia.ysfzdp.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brarolia.ysfzdp.app.AMTApplication;

/**
 * 吐司提示
 */
public class ToastUtils {

    public static void show(String msg) {
        // Toast must be created on a thread with a Looper, normally the main thread.
        Toast.makeText(AMTApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showRes(int msgRes) {
        show(AMTApplication.getInstance().getString(msgRes));
    }

    /**
     * 带图标的吐司，图标边长 sizeDp
     */
    public static void showIcon(String msg, int iconRes, int sizeDp) {
        Toast toast = Toast.makeText(AMTApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        TextView textView = new TextView(AMTApplication.getInstance());
        Drawable icon = ContextCompat.getDrawable(AMTApplication.getInstance(), iconRes);
        // setCompoundDrawables uses the bounds already on the drawable, so they are set here;
        // without them the icon would not appear at the requested size.
        icon.setBounds(0, 0, AppUtils.dp2px(sizeDp), AppUtils.dp2px(sizeDp));
        textView.setCompoundDrawables(null, icon, null, null);
        textView.setText(msg);
        textView.setGravity(Gravity.CENTER);
        toast.setView(textView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
