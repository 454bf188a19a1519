/*
 * A ViewPager whose finger paging can be switched off; touch handling is off from the start, while
 * page changes made from code still go through.
 */
package com.brarolia.ysfzdp.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {
    /**
     * Starts true, so swiping stays blocked until setNoScroll(false) is called.
     */
    private boolean noScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoScroll(boolean noScroll) {
        this.noScroll = noScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 禁止滑动时不拦截事件，交给子视图
        return !noScroll && super.onInterceptTouchEvent(ev);

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When disabled, touches on the pager itself are not consumed.
        return !noScroll && super.onTouchEvent(ev);
    }
    @Override public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }
}
