/*
 * A SwipeRefreshLayout that stops claiming a touch gesture once it turns out to be horizontal, so
 * sideways swipes stay with the child views while vertical pulls go through the normal refresh
 * interception.
 */
package com.brarolia.ysfzdp.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 自定义下拉刷新组件
 */

public class MySwipeRefresh extends SwipeRefreshLayout {

    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean intercepted;

    public MySwipeRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop is scaled to screen density, so the threshold matches the platform's own drag
        // detection.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downX = ev.getX();
                intercepted = false;  //新的事件序列开始时恢复初值
                break;
            case MotionEvent.ACTION_MOVE:
                // After a horizontal decision the rest of the gesture is left to the children
                // without asking the parent class again.
                if (intercepted) return false;
                float currentY = ev.getY();
                float dX = Math.abs(ev.getX() - downX);
                float dY = Math.abs(currentY - downY);
                // 判断是横滑还是竖滑
                if (dX > touchSlop && dX > dY) {
                    intercepted = true;
                    return false;//水平，不拦截
                }
                break;
            case MotionEvent.ACTION_CANCEL: //事件序列结束时恢复初值
            case MotionEvent.ACTION_UP:
                intercepted = false;
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
