/*
 * Binds clicks to an OnEmptyClickListener, passing along the clicked view and its current tag.
 */
package com.brarolia.ysfzdp.utils;

import android.os.SystemClock;
import android.view.View;

import com.brarolia.ysfzdp.listener.OnEmptyClickListener;

/**
 * 点击绑定：回调携带 view 的 tag；setOnClick 忽略同一 view 上 500ms 内的重复点击
 */
public class ClickUtils {
    private static final long CLICK_INTERVAL = 500;

    public static void setOnClick(View view, final OnEmptyClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            // Each bound view gets its own listener and so its own timestamp. Starting at -500
            // lets the first click pass, since uptime is never negative. Example: with clicks at
            // 1000, 1300 and 1600 ms, the second is dropped (300 < 500). The third passes because
            // the gap is measured from the last accepted click.
            long lastClick = -CLICK_INTERVAL;

            @Override
            public void onClick(View v) {
                long now = SystemClock.uptimeMillis();
                if (now - lastClick < CLICK_INTERVAL) return;
                lastClick = now;
                listener.onClick(v, v.getTag());
            }
        });
    }

    public static void setOnClickImmediate(View view, final OnEmptyClickListener listener) {
        view.setOnClickListener(v -> listener.onClick(v, v.getTag()));
    }
}
