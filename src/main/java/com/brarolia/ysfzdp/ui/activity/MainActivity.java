/*
 * Builds the three-page home screen with its bottom tabs, redirects to login when no user is set,
 * and listens on RxBus for event 23 to close itself. It also forwards returning image results as
 * event 5, and rebuilds itself when a new intent arrives.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.base.BaseActivity;
import com.brarolia.ysfzdp.ui.fragment.CollectFragment;
import com.brarolia.ysfzdp.ui.fragment.MineFragment;
import com.brarolia.ysfzdp.ui.fragment.ShopTrendContainerFragment;
import com.brarolia.ysfzdp.ui.widget.NoScrollViewPager;
import com.brarolia.ysfzdp.utils.ActivityHelper;
import com.brarolia.ysfzdp.utils.ClickUtils;

/**
 * 首页：店铺、收藏、我的三个页面与底部标签；未登录时转到登录页
 */
public class MainActivity extends BaseActivity {
    NoScrollViewPager viewPager;
    TextView[] tabs;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // On this path the method returns before registering with RxBus or setting viewPager and
        // tabs. initData and initListener depend on the isFinishing check to skip their work.
        if (AMTApplication.getUserInfo() == null) {
            ActivityHelper.startActivity(this, LoginActivity.class, true);
            return;
        }
        // Paired with unregister in onDestroy; the registration is needed to receive event 23.
        RxBus.getDefault().register(this);
        viewPager = findViewById(R.id.main_vp);
        // The tab order matches the page order, so tab i selects page i.
        tabs = new TextView[]{findViewById(R.id.tab_shop), findViewById(R.id.tab_collect), findViewById(R.id.tab_mine)};
    }

    @Override
    public void initData() {
        if (isFinishing()) return;
        final Class<?>[] pages = {ShopTrendContainerFragment.class, CollectFragment.class, MineFragment.class};
        // With three pages, a limit of 2 keeps every page alive once created, so switching tabs
        // does not destroy and rebuild a fragment.
        viewPager.setOffscreenPageLimit(pages.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Fragment.instantiate creates the fragment from its class name through its
                // no-argument constructor.
                return Fragment.instantiate(MainActivity.this, pages[position].getName());
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        selectTab(0);
        // 页面建好、店铺页已注册 RxBus 后通知它加载商品分类
        viewPager.post(() -> RxBus.getDefault().post(1, ""));
    }

    @Override
    public void initListener() {
        if (isFinishing()) return;
        for (TextView tab : tabs) ClickUtils.setOnClickImmediate(tab, this);
    }

    @Override
    public void onViewClick(View view, Object extra) {
        // Tabs are matched by identity; a view that is not one of the tabs changes nothing.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == view) selectTab(i);
        }
    }

    private void selectTab(int position) {
        // false switches without the scroll animation. The loop then marks only the chosen tab as
        // selected.
        viewPager.setCurrentItem(position, false);
        for (int i = 0; i < tabs.length; i++) tabs[i].setSelected(i == position);
    }

    /**
     * 从大图返回时把结果交给各页面
     */
    @Override
    public void onActivityReenter(int resultCode, Intent data) {
        super.onActivityReenter(resultCode, data);
        // The returned Intent, which may be null, goes to every subscriber of event 5.
        RxBus.getDefault().post(5, data);
    }

    /**
     * 切换账号后再次打开时按新账号重建
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // recreate runs onCreate again, so initView reads the new current user.
        recreate();
    }

    /**
     * 退出登录后关闭首页
     */
    @RxSubscribe(code = 23, observeOnThread = EventThread.MAIN)
    public void logout(String content) {
        // The argument is not used; any String or null posted with code 23 closes the screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // On the login redirect path the activity never registered, so remove finds nothing and
        // does nothing.
        RxBus.getDefault().unregister(this);
    }
}
