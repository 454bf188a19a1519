/*
 * Shows a paged list of trends for the shop whose id arrives as the "goodId" argument, loading 10
 * per page through ShopTrendListPresenter. Results come back through the shared load callbacks,
 * which tell the list request and favorite toggles apart by the listTag and favoriteTag action
 * strings. Pull-to-refresh, a tap on the empty view and RxBus event 30 all restart from page 1,
 * while the scroll listener's onLoadMore asks for the next page. Item clicks open search, contact
 * options or chat, toggle a favorite through CollectPresenter, or open a tapped image full screen
 * with a shared-element transition. That transition needs state kept across calls: the click
 * records the view and trend index, RxBus event 5 stores the return data, and the exit callback
 * registered after each list load maps the returning image back.
 */
package com.brarolia.ysfzdp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.presenter.CollectPresenter;
import com.brarolia.ysfzdp.presenter.ShopTrendListPresenter;
import com.brarolia.ysfzdp.view.adapter.TrendAdapter;
import com.brarolia.ysfzdp.view.dialog.ActionDialog;
import com.brarolia.ysfzdp.view.dialog.ContactDialog;
import com.brarolia.ysfzdp.utils.ActivityHelper;
import com.brarolia.ysfzdp.utils.AppUtils;
import com.brarolia.ysfzdp.utils.BrandUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.SpUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.activity.ChatActivity;
import com.brarolia.ysfzdp.ui.activity.SearchActivity;
import com.brarolia.ysfzdp.ui.activity.TouchImageViewActivity;
import com.brarolia.ysfzdp.ui.base.LazyFragment;
import com.brarolia.ysfzdp.ui.widget.LoadMoreListener;
import com.brarolia.ysfzdp.ui.widget.MySwipeRefresh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopTrendFragment extends LazyFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * 动态列表
     */
    ShopTrendListPresenter listPresenter;
    /**
     * Action string that onLoadError and onLoadSuccess compare against to know a callback belongs
     * to the trend list request.
     */
    String listTag = "ShopTrendListPresenter";
    /**
     * All rows shown so far, grown by each later page; the trend index carried in image clicks is
     * a position in this list.
     */
    List<Trend> trends;
    /**
     *当前操作的动态
     */
    private Trend selectedTrend;
    List<String> imageNames;
    private boolean hasMore;
    /**
     *页码
     */
    int page = 1;
    /**
     * 是否正在加载更多
     */
    boolean loadingMore = false;
    /**
     * 滚动加载更多
     */
    LoadMoreListener scrollListener;
    /**
     * 收藏
     */
    CollectPresenter favoritesPresenter;
    /**
     * Action string for favorite toggles, checked in onLoadSuccess.
     */
    String favoriteTag = "DynamicFavoritesPresenter";


    RecyclerView recyclerView;
    private MySwipeRefresh swipeRefresh;
    TextView emptyView;
    NestedScrollView emptyScrollView;
    /**
     * Shop id sent as class_id with every list request.
     */
    String goodId;
    AppBarLayout appBarLayout;
    TrendAdapter adapter;
    private ActionDialog actionDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_trend;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        // verticalOffset is 0 when the bar is fully expanded and negative while it collapses.
        appBarLayout.addOnOffsetChangedListener((appBarLayout1, verticalOffset) -> {
            //AppBarLayout完全展开时才允许下拉刷新
            if(verticalOffset >= 0) {
                swipeRefresh.setEnabled(true);
            } else {
                swipeRefresh.setEnabled(false);
            }
        });
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Requires arguments carrying "goodId"; with no arguments set, getArguments() returns null
        // and this line throws.
        goodId = getArguments().getString("goodId");
        // Registered here and unregistered in onDestroy, so events 5 and 30 reach this fragment
        // between those two points.
        RxBus.getDefault().register(this);
        recyclerView = view.findViewById(R.id.shop_rv);
        swipeRefresh = view.findViewById(R.id.swipeRefreshLayout);
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        emptyScrollView = view.findViewById(R.id.nestedscrollview_empty);
        emptyView = view.findViewById(R.id.public_empty_view);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);
        if ((int) SpUtils.get("KEY_AD_TYPE", 1) == 1) {
            adapter = new TrendAdapter(getActivity(), this);
        } else if ((int) SpUtils.get("KEY_AD_TYPE", 1) == 2) {
            adapter = new TrendAdapter(getActivity(), this);
        }
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        scrollListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Once onLoadStart has run, the spinner is on for any request, so this check also
                // holds back a second page request while one is still loading.
                if (!swipeRefresh.isRefreshing()) loadTrends(true);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
    }

    /**
     * @param loadingMore 是否加载更多
     *                    商铺动态列表
     */
    private void loadTrends(boolean loadingMore) {
        // Remembered so the result callbacks know whether to append or replace, and which error
        // path to take.
        this.loadingMore = loadingMore;
        // E.g. after the first page (page 1), two load-more calls request pages 2 and then 3; a
        // refresh resets to 1 and turns paging back on.
        if (loadingMore)
            page++;
        else {
            page = 1;
            scrollListener.setLoadMoreEnabled(true);
        }
        // Created once and reused; the fragment itself receives its callbacks.
        if (listPresenter == null)
            listPresenter = new ShopTrendListPresenter(listTag, this);
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // The page size of 10 is also the count onLoadSuccess compares the raw result against.
        params.put("limit", "10");
        params.put("class_id", goodId);
        params.put("channal_name", BrandUtils.getChannel());
        listPresenter.getTrendList(params);
    }

    @Override
    protected void onFirstUserVisible() {
        visible = true;
       // Nothing is requested before the fragment is first shown; then the list loads from page 1.
       loadTrends(false);
    }

    @Override
    protected void onUserInvisible() {
        visible = false;
    }

    @Override
    protected void onUserVisible() {
        visible = true;
        // Later visits reload only when needReload has been set, clearing it first so the reload
        // happens once.
        if (needReload) {
            needReload = false;
            loadTrends(false);
        }
    }

    @Override
    public void onDestroy() {
        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        scrollListener.setLoadMoreEnabled(false);
        // Shared by pull-to-refresh, the empty view tap and RxBus event 30.
        loadTrends(false);
    }

    /**
     * 显示无动态布局
     */
    private void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.no_trend, 0, 0);
        emptyView.setText(getString(R.string.no_trend));
        emptyScrollView.setVisibility(View.VISIBLE);
        // Tapping the placeholder reaches onClick with public_empty_view, which calls onRefresh.
        ClickUtils.setOnClick(emptyView, this);
    }

    /**
     * 显示操作弹窗，已在显示时不重复打开
     */
    public void showActionDialog(int type, String phone, String url,String plateNumber,Object trend, boolean isEmpty, int index) {
        // A new dialog is built for each open, so type, contact data, trend and index all come
        // from this call.
        if (actionDialog == null || !actionDialog.isShowing()) {
            actionDialog = new ActionDialog(getActivity(), type, phone, url, plateNumber, isEmpty);
            actionDialog.setData(trend);
            actionDialog.setIndex(index);
            actionDialog.show();
        }

    }

    @Override
    public void onLoadStart(String action) {
        // The pull spinner is shown for every request, list pages and favorite toggles alike, and
        // cleared in onLoadFinish.
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onLoadError(String action, String code, String message) {
        if (TextUtils.equals(listTag, action)) {
            // A failed first page shows the empty view, whose tap reloads. A failed later page
            // stops paging and only shows the message.
            if (!loadingMore) {
                showEmptyView();
            } else {
                scrollListener.setLoadMoreEnabled(false);
                showToast(message);
            }
        } else {
            showToast(message);
        }
    }

    @Override
    public void onLoadFinish(String action) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoadSuccess(String action, Object data) {
        // Results arriving after the fragment is detached are dropped, since getString and the
        // views need an attached fragment.
        if (isAdded()) {
            if (TextUtils.equals(listTag, action)) {
                List<Trend> lists = (List<Trend>) data;
                List<Trend> list = new ArrayList<>();
                // Items without a dynamic number are dropped, so a page made only of such items is
                // treated as empty.
                for (int i = 0; i < lists.size(); i++) {
                    if (!TextUtils.isEmpty(lists.get(i).getDynamic_number()))
                        list.add(lists.get(i));
                }
                // An empty first page shows the placeholder and stops; an empty later page rolls
                // page back by one so the next load-more asks for the same page again.
                if (list.isEmpty()) {
                    if (!loadingMore) {
                        showEmptyView();
                        return;
                    }
                    page--;
                }
                hasMore = lists != null && lists.size() < 10 && loadingMore;
                // Later pages are appended to the existing list; a first page or a refresh
                // replaces it.
                if (loadingMore && this.trends != null)
                    this.trends.addAll(list);
                else this.trends = list;
                showTrendList();
                // Re-registered after each load; it reads trends and selectedIndex when the
                // transition runs, so it always sees the current list.
                ActivityCompat.setExitSharedElementCallback(getActivity(), new SharedElementCallback() {
                    @Override
                    public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                        // Acts only when event 5 has delivered return data and an image was
                        // tapped; otherwise the default mapping stays.
                        if (reenterBundle == null || transitionView == null) return;
                        //取得要返回的Item位置
                        int index = reenterBundle.getInt("index", 0);
                        // The default mapping is cleared first, so if the tapped view has since
                        // left the list the return runs without a shared element.
                        sharedElements.clear();
                        names.clear();
                        if (transitionView.getParent() == null || transitionView.getParent().getParent() == null)
                            return;
                        //获取回退时的正确View
                        sharedElements.put(trends.get(selectedIndex).getDynamic_img().split("\\|")[index], transitionView);
                        // Cleared so the return data is used for one transition only.
                        reenterBundle = null;
                    }
                });
                // The fourth argument is false only when page 1 came back with fewer than 10 raw
                // items, e.g. 7, and true otherwise, including a full 10 on page 1.
                adapter.setData(this.trends, loadingMore, false, page == 1 && lists.size() < 10 ? false : true, !hasMore);
            } else if (TextUtils.equals(favoriteTag, action)) {
                // The flag is read before it changes: 1 means the request just removed the
                // favorite, anything else means it added one; selectedTrend was set by the
                // collect_tv click.
                if (selectedTrend.getIs_favorites() == 1) {
                    ToastUtils.show("取消收藏成功");
                    selectedTrend.setIs_favorites(0);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.show("收藏成功");
                    selectedTrend.setIs_favorites(1);
                    adapter.notifyDataSetChanged();
                }
                // Event 181 tells other subscribers that favorites changed.
                RxBus.getDefault().post(181, "");
            }
        }
    }

    public void showTrendList() {
        emptyScrollView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view, Object obj) {
        // Clicks from the adapter and the empty view land here; obj carries the row's Trend, or a
        // string for image taps.
        if (view.getId() == R.id.search_ll) {
            ActivityHelper.startActivity(getActivity(), SearchActivity.class, false);
        } else if (view.getId() == R.id.public_empty_view) {//重新加载
            onRefresh();
        } else if (view.getId() == R.id.contact_tv) {
            selectedTrend = (Trend) obj;
            // A contact click without a Trend does nothing.
            if (selectedTrend == null) return;
            //oppo渠道
            if (TextUtils.equals(BrandUtils.getChannel(), "oppo")) {
                //特定用户打开聊天，否则显示联系方式
                if (TextUtils.equals(AMTApplication.getUserInfo().getUserId(), (String) SpUtils.get("SPECIAL_ID_NUM", ""))) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("name", selectedTrend.getNickname());
                    intent.putExtra("userId", selectedTrend.getUser_id());
                    startActivity(intent);
                } else {
                    new ContactDialog(getActivity(), selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();
                }
            } else if (TextUtils.equals(BrandUtils.getChannel(), "vivo")) {
                //vivo渠道
                //版本号与保存的版本号一致时打开聊天，否则显示联系方式
                if (TextUtils.equals(AppUtils.getVersionName(getActivity()), (String) SpUtils.get("VERSION_SERVICE", ""))) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("name", selectedTrend.getNickname());
                    intent.putExtra("userId", selectedTrend.getUser_id());
                    startActivity(intent);
                } else {
                    new ContactDialog(getActivity(), selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();
                }
            } else {
                // Other channels always get the contact dialog; only oppo and vivo can open chat,
                // each under its own stored-value check.
                new ContactDialog(getActivity(), selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();
            }
        } else if (view.getId() == R.id.collect_tv) {
            selectedTrend = (Trend) obj;
            if (favoritesPresenter == null) {
                favoritesPresenter = new CollectPresenter(favoriteTag, this);
            }
            // The result returns through onLoadSuccess under favoriteTag.
            favoritesPresenter.collect(selectedTrend.getId(), "");
        } else if (view.getId() == R.id.item_detail_iv) {
            // obj is "imageIndex|trendIndex", so "2|5" opens image 2 of trends[5]; the trend index
            // and the tapped view are kept for the return transition.
            selectedIndex = Integer.parseInt(((String) obj).split("\\|")[1]);
            transitionView = view;
            //共享元素跳转
            Intent intent = new Intent(getActivity(), TouchImageViewActivity.class);
            // dynamic_img holds all image paths joined by |; the viewer gets the whole string plus
            // the starting position.
            intent.putExtra("images", trends.get(Integer.parseInt(((String) obj).split("\\|")[1])).getDynamic_img());
            intent.putExtra("position", Integer.parseInt(((String) obj).split("\\|")[0]));
            intent.putExtra("trend", trends.get(selectedIndex));
            intent.putExtra("isUserTrend", false);
            // The transition name is the tapped image's own path, the same key the exit callback
            // uses when mapping the return.
            Bundle bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    view,
                    trends.get(Integer.parseInt(((String) obj).split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(((String) obj).split("\\|")[0])]
            ).toBundle();
            ContextCompat.startActivity(getActivity(), intent, bundle);
        }
    }

    /**
     * 返回共享的view
     */
    private View transitionView;
    /**
     * Position in trends of the item whose image was last opened; read by the exit callback.
     */
    private int selectedIndex;
    //进入和返回动画相关
    private Bundle reenterBundle;

    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reenter(Intent data) {
        // Copies the returned extras; the exit callback reads "index", the image shown when the
        // viewer closed, and then drops the bundle.
        reenterBundle = new Bundle(data.getExtras());
    }

    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshTrend(String str) {
        // Event 30 reloads from page 1.
        onRefresh();
    }
}
