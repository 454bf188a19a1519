/*
 * Feeds a ViewPager with child fragments of a parent fragment, built on demand from registered
 * classes and argument bundles. The constructor attaches the adapter to the pager at once, so
 * pages appear as addFragment appends them. The two lists are kept in step, and an index is the
 * page position.
 */
package com.brarolia.ysfzdp.ui.adapterpager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 子页面适配器：每个页面由 addFragment 给出的类与参数创建，创建时即成为 viewPager 的适配器
 */
public class ChildTabsAdapter extends FragmentPagerAdapter {
    private final Fragment parent;
    private final List<Class<? extends Fragment>> classes = new ArrayList<>();
    private final List<Bundle> args = new ArrayList<>();

    public ChildTabsAdapter(Fragment parent, ViewPager viewPager) {
        super(parent.getChildFragmentManager());
        this.parent = parent;
        viewPager.setAdapter(this);
    }

    public void addFragment(Class<? extends Fragment> cls, Bundle bundle) {
        classes.add(cls);
        args.add(bundle);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // Created by class name with that page's bundle, so each class needs a public no-argument
        // constructor; FragmentPagerAdapter asks only for positions its fragment manager does not
        // already hold.
        return Fragment.instantiate(parent.getContext(), classes.get(position).getName(), args.get(position));
    }

    @Override
    public int getCount() {
        return classes.size();
    }
}
