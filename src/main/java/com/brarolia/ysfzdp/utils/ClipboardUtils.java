/*
 * Copies plain text to the system clipboard and checks strings against the 11-digit mobile number
 * pattern.
 */
package com.brarolia.ysfzdp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * 剪贴板与手机号校验
 */
public class ClipboardUtils {
    /**
     * 大陆手机号：1 开头，第二位 3-9，共 11 位
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");

    public static void copy(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    public static boolean isPhone(String phone) {
        // null is rejected; matches() requires the whole string to fit, so surrounding spaces or a
        // twelfth digit fail.
        return phone != null && PHONE.matcher(phone).matches();
    }
}
