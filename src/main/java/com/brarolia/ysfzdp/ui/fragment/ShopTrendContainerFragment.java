/*
 * Builds a tab strip and a ViewPager with one ShopTrendFragment page for each goods class held by
 * GoodsClassManager; each page's arguments carry that class's name, id and index. Tabs use custom
 * views kept in tabViews so highlightTab can restyle them, and the pager and tab listeners update
 * each other so that swiping and tapping stay in step. When RxBus event 1 arrives and the saved
 * success flag is not set, a ShopGoodsPresenter loads the classes, and onLoadSuccess adds tabs
 * from the manager's list. It also opens search from the search bar and shows at most one
 * ActionDialog at a time.
 */
package com.brarolia.ysfzdp.ui.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.Goods;
import com.brarolia.ysfzdp.data.goods.GoodsClassManager;
import com.brarolia.ysfzdp.presenter.ShopGoodsPresenter;
import com.brarolia.ysfzdp.view.dialog.ActionDialog;
import com.brarolia.ysfzdp.utils.ActivityHelper;
import com.brarolia.ysfzdp.utils.SpUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ShadowUtils;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.activity.SearchActivity;
import com.brarolia.ysfzdp.ui.adapterpager.ChildTabsAdapter;
import com.brarolia.ysfzdp.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺子分类容器
 */
public class ShopTrendContainerFragment extends BaseFragment {
    XTabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout searchLayout;

    ChildTabsAdapter tabsAdapter;

    private List<Goods> goodsList = new ArrayList<>();

    ShopGoodsPresenter goodsPresenter;
    int currentIndex = 0;

    String classTag = "goodClass";
    List<View> tabViews = new ArrayList<>();

    /**
     * tab高亮
     */
    private void highlightTab(int position) {
        // Restyles every tab on each call. The chosen tab gets the title_bg bottom drawable, 18sp
        // bold text and color_ffffff; every other tab gets title_bg_trans, 15sp plain text and
        // color_8491ad. A position outside 0..size-1 leaves all tabs in the unselected style.
        for (int i = 0; i < tabViews.size(); i++) {
            View v = tabViews.get(i);
            if (i == position) {
                ((TextView) v.findViewById(R.id.title_tv)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.title_bg);
                ((TextView) v.findViewById(R.id.title_tv)).setTextSize(18);
                ((TextView) v.findViewById(R.id.title_tv)).getPaint().setFakeBoldText(true);
                // The fake-bold flag is set on the paint directly rather than through a TextView
                // setter, so a redraw is requested here.
                v.findViewById(R.id.title_tv).postInvalidate();
                ((TextView) v.findViewById(R.id.title_tv)).setTextColor(getResources().getColor(R.color.color_ffffff));
            } else {
                ((TextView) v.findViewById(R.id.title_tv)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.title_bg_trans);
                ((TextView) v.findViewById(R.id.title_tv)).setTextSize(15);
                ((TextView) v.findViewById(R.id.title_tv)).getPaint().setFakeBoldText(false);
                v.findViewById(R.id.title_tv).postInvalidate();
                ((TextView) v.findViewById(R.id.title_tv)).setTextColor(getResources().getColor(R.color.color_8491ad));
            }
        }
    }

    /**
     * Held so showPopup can tell whether a dialog is already showing.
     */
    private ActionDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop;
    }

    @Override
    public void onClick(View v, Object data) {
        // Only the search bar is wired to this handler, in initListener.
        if (v.getId() == R.id.search_ll) {
            ActivityHelper.startActivity(getActivity(), SearchActivity.class, false);
        }
    }

    @Override
    protected void initData() {
    }


    @Override
    public void onLoadStart(String tag) {

    }

    @Override
    public void onLoadSuccess(String tag, Object data) {
        // Reads the classes from GoodsClassManager rather than from data. It adds a page and a tab
        // for each class to those already made in initView, then restyles for the pager's current
        // page.
        goodsList = GoodsClassManager.getInstance().getGoodsList();
        for (int i = 0; i < goodsList.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("catename", goodsList.get(i).getClass_name());
            bundle.putString("goodId", goodsList.get(i).getId());
            bundle.putString("goodName", goodsList.get(i).getClass_name());
            bundle.putInt("type", 0);
            bundle.putInt("position", i);
            // Each page's arguments hold the class name twice (catename and goodName), its id,
            // type 0 and its index.
            tabsAdapter.addFragment(ShopTrendFragment.class, bundle);
            XTabLayout.Tab tab = tabLayout.newTab();
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_main, null);
            TextView title_tv = tabView.findViewById(R.id.title_tv);
            tab.setCustomView(tabView);
            title_tv.setText(goodsList.get(i).getClass_name());
            tabLayout.addTab(tab);
            tabViews.add(tabView);
        }
        highlightTab(viewPager.getCurrentItem());
    }

    @Override
    public void onLoadError(String tag, String errCode, String errorMsg) {

    }

    @Override
    public void onLoadFinish(String tag) {

    }


    /**
     * Event 1 loads the goods classes only when the saved KEY_GET_GOOD_SUCCESS flag is false or
     * missing, since SpUtils.get is given FALSE as the default. A new presenter is made for each
     * such load.
     */
    @RxSubscribe(code = 1, observeOnThread = EventThread.MAIN)
    public void getGood(String data) {
        if (!((Boolean) SpUtils.get("KEY_GET_GOOD_SUCCESS", Boolean.FALSE))) {
            goodsPresenter = new ShopGoodsPresenter(this.classTag, this);
            goodsPresenter.loadGoodsClass();
        }
    }

    @Override
    protected void initListener() {
        ClickUtils.setOnClick(searchLayout, this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // A swipe restyles the tabs and moves the strip's scroll position to the new page.
                viewPager.setCurrentItem(position);
                highlightTab(position);
                tabLayout.setScrollPosition(position, 0, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // A tap moves the pager, which also fires onPageSelected above, so the highlight
                // is applied on both paths.
                viewPager.setCurrentItem(tab.getPosition());
                highlightTab(tab.getPosition());
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                // Tapping the tab that is already selected sets the page and restyles it again.
                viewPager.setCurrentItem(tab.getPosition());
                highlightTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Registering lets getGood receive event 1; onDestroy removes the registration.
        RxBus.getDefault().register(this);
        tabLayout = view.findViewById(R.id.activity_type_layout);
        viewPager = view.findViewById(R.id.vp);
        searchLayout = view.findViewById(R.id.search_ll);

        // Tabs are built from what the manager holds at this point; an empty list gives no tabs
        // until event 1 loads the classes.
        goodsList = GoodsClassManager.getInstance().getGoodsList();
        // A view made again for the same fragment starts its tab list afresh.
        tabViews.clear();

        tabsAdapter = new ChildTabsAdapter(this, viewPager);
        ShadowUtils.setShadow(searchLayout, 0, 0, 4, R.color.color_3e4658);// 搜索框阴影背景

        for (int i = 0; i < goodsList.size(); i++) {
            Bundle bundle = new Bundle();
            bundle.putString("catename", goodsList.get(i).getClass_name());
            bundle.putString("goodId", goodsList.get(i).getId());
            bundle.putString("goodName", goodsList.get(i).getClass_name());
            bundle.putInt("type", 0);
            bundle.putInt("position", i);
            tabsAdapter.addFragment(ShopTrendFragment.class, bundle);
            XTabLayout.Tab tab = tabLayout.newTab();
            View tabView = LayoutInflater.from(getActivity()).inflate(R.layout.item_tab_main, null);
            TextView title_tv = tabView.findViewById(R.id.title_tv);
            tab.setCustomView(tabView);
            title_tv.setText(goodsList.get(i).getClass_name());
            tabLayout.addTab(tab);
            tabViews.add(tabView);
        }
        // The first tab is styled while the pager is set to currentIndex, which the shown code
        // leaves at 0.
        highlightTab(0);
        viewPager.setCurrentItem(currentIndex);
        // The offscreen limit equals the page count, so every class page stays alive once made.
        // ViewPager treats values below 1 as 1, so an empty list still gives a valid limit.
        viewPager.setOffscreenPageLimit(goodsList.size());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * 显示操作弹窗，已有弹窗在显示时不重复弹出
     */
    public void showPopup(int type, String mTitle, String content, String defaultText, Object data, boolean isEditInput) {
        // A new dialog is built only when none exists or the last one has closed. While one is
        // showing, further calls are ignored and their arguments dropped.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ActionDialog(getActivity(), type, mTitle, content, defaultText, isEditInput);
            dialog.setData(data);
            dialog.show();
        }
    }
}
