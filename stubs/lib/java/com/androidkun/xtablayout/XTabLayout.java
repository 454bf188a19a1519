/*
 * Stand-in for the XTabLayout library, which no registry serves here: a horizontally scrolling
 * row of tabs with custom views, written from the app's calls only. Tapping a tab selects it and
 * tells the listeners; the first tab added is selected.
 */
package com.androidkun.xtablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class XTabLayout extends HorizontalScrollView {
    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab();
    }

    public void addTab(final Tab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view.setOnClickListener(v -> selectTab(tab));
        strip.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (selected == null) selectTab(tab);
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Scrolls the row so that the tab at position (plus offset toward the next one) is in view;
     * with updateSelected the tab also becomes the selected one, without telling the listeners.
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelected) {
        if (position < 0 || position >= tabs.size()) return;
        View view = tabs.get(position).view;
        smoothScrollTo(view.getLeft() + (int) (view.getWidth() * positionOffset) - (getWidth() - view.getWidth()) / 2, 0);
        // The library only marks the tab view selected, so a later tap here counts as reselection.
        if (updateSelected) selected = tabs.get(position);
    }

    /**
     * Unlike the library, nothing here marks the tab views as selected or moves an indicator; only
     * the listeners learn of the change.
     */
    void selectTab(Tab tab) {
        Tab old = selected;
        selected = tab;
        for (OnTabSelectedListener listener : new ArrayList<>(listeners)) {
            if (old == tab) {
                listener.onTabReselected(tab);
            } else {
                if (old != null) listener.onTabUnselected(old);
                listener.onTabSelected(tab);
            }
        }
    }

    public class Tab {
        final FrameLayout view = new FrameLayout(getContext());
        int position = -1;

        public Tab setCustomView(View customView) {
            view.removeAllViews();
            view.addView(customView);
            return this;
        }

        public int getPosition() {
            return position;
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }
}
