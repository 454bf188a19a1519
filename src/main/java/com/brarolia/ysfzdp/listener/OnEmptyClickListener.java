/*
 * Single-method click callback that receives the clicked view plus an extra object, so one handler
 * can serve several views.
 */
package com.brarolia.ysfzdp.listener;

import android.view.View;

/**
 * 点击回调，activity 与 fragment 共用；extra 为被点击 view 携带的数据（view 的 tag）
 */
public interface OnEmptyClickListener {
    void onClick(View view, Object extra);
}
