/*
 * Shows the user's collected trends as a pull-to-refresh list split into sections by creation day,
 * newest first. Pages of 10 are requested through CollectListPresenter, and results come back
 * through onLoadSuccess or onLoadError, told apart by presenter tag. A successful page is merged
 * into trends, regrouped by groupByDate and sortByDateDesc, and handed to the adapter, while
 * groupedItems keeps the same sections so taps can look rows up by index. Tapping an image
 * remembers the section, child and view, and RxBus code 5 stores the return bundle that the shared
 * element callback uses to map the returning image back to that view. Toggling a favorite posts
 * RxBus code 181, which this fragment receives itself to reload from page one.
 */
package com.brarolia.ysfzdp.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.SharedElementCallback;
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
import com.brarolia.ysfzdp.presenter.CollectListPresenter;
import com.brarolia.ysfzdp.presenter.CollectPresenter;
import com.brarolia.ysfzdp.view.adapter.TrendListAdapter;
import com.brarolia.ysfzdp.view.dialog.ActionDialog;
import com.brarolia.ysfzdp.view.dialog.ContactDialog;
import com.brarolia.ysfzdp.utils.AppUtils;
import com.brarolia.ysfzdp.utils.BrandUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.SpUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.activity.ChatActivity;
import com.brarolia.ysfzdp.ui.activity.TouchImageViewActivity;
import com.brarolia.ysfzdp.ui.base.BaseFragment;
import com.brarolia.ysfzdp.ui.widget.LoadMoreListener;
import com.brarolia.ysfzdp.ui.widget.MySwipeRefresh;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * One-based page index sent to the server; loadPage moves it and onLoadSuccess steps it back
     * when a load-more page comes back empty.
     */
    int page = 1;
    /**
     * All rows loaded so far: page one replaces it, load-more pages append to it, and every
     * success regroups the whole list.
     */
    List<Trend> trends = new ArrayList<>();
    List<String> sectionLabels;
    LoadMoreListener scrollListener;
    MySwipeRefresh swipeRefresh;
    RecyclerView recyclerView;
    TextView emptyView;
    NestedScrollView emptyContainer;
    PublicTitle titleBar;
    TrendListAdapter adapter;
    boolean isLoadMore = false;
    /**
     * Records the arguments of the last loadPage call so the presenter callbacks, which carry only
     * a tag, know which kind of request they answer.
     */
    boolean keepCurrentPage = false;
    CollectListPresenter listPresenter;
    CollectPresenter favoritePresenter;
    /**
     * Tags passed to the presenters and echoed back in every load callback; they route a result to
     * the list or the favorite branch.
     */
    String listTag = "CollectListPresenter";
    String favoriteTag = "DynamicFavoritesPresenter";
    /**
     * Parallel lists built in map order, so groupedItems.get(i) is the section whose day key is
     * dateKeys.get(i).
     */
    private List<List<Trend>> groupedItems = new ArrayList<>();
    private List<String> dateKeys = new ArrayList<>();
    boolean isUserTrend, noMoreData;
    private ActionDialog popupWindow;
    private Trend selectedTrend;
    private String lastKey;
    private Map<String, List<Trend>> groupedTrends;
    private int childPosition;
    private int sectionPosition;
    private String lastName;
    private View selectedView;
    private Bundle reenterBundle;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_collect;
    }

    /**
     * Example: on page 3, a load-more moves to page 4, while a plain refresh resets to page 1 and
     * turns load-more back on after an earlier error disabled it. With both flags false and not
     * load-more, keepCurrentPage true re-requests the current page unchanged.
     */
    private void loadPage(boolean isLoadMore, boolean keepCurrentPage) {
        this.isLoadMore = isLoadMore;
        this.keepCurrentPage = keepCurrentPage;
        if (isLoadMore) {
            page++;
        } else if (!keepCurrentPage) {
            page = 1;
            scrollListener.setLoadMoreEnabled(true);
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // The limit of 10 matches the size check in onLoadSuccess that flags a short final page.
        params.put("limit", "10");
        listPresenter.loadList(params);
    }

    private void showGroups(Map<String, List<Trend>> groupedTrends) {
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyContainer.setVisibility(View.GONE);
        adapter.setData(groupedTrends);
    }

    /**
     * Returns null for a null or empty map, so callers must not pass an empty grouping on to the
     * adapter.
     */
    public static Map<String, List<Trend>> sortByDateDesc(Map<String, List<Trend>> map) {
        if (map == null || map.isEmpty()) return null;

        // A LinkedHashMap keeps the sorted insertion order, which the HashMap built in groupByDate
        // would lose.
        Map<String, List<Trend>> sortedMap = new LinkedHashMap<>();

        List<Map.Entry<String, List<Trend>>> entryList = new ArrayList<>(map.entrySet());

        Collections.sort(entryList, new DateKeyComparator());

        for (Map.Entry<String, List<Trend>> entry : entryList) {
            sortedMap.put(entry.getKey(), entry.getValue());
        }

        return sortedMap;
    }

    @Override
    public void onClick(View view, Object data) {
        int id = view.getId();
        if (id == R.id.public_empty_view) {
            onRefresh();
        } else if (id == R.id.contact_tv) {
            selectedTrend = (Trend) data;
            // For two specific brand values, a stored preference decides between opening a chat
            // screen directly and showing the contact dialog; every other brand always gets the
            // dialog. SpUtils returns the empty-string default when the key was never saved.
            if (TextUtils.equals(BrandUtils.getBrand(), "oppo")) {
                if (TextUtils.equals(AMTApplication.getUserInfo().getUserId(), (String) SpUtils.get("SPECIAL_ID_NUM", ""))) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("name", selectedTrend.getNickname());
                    intent.putExtra("userId", selectedTrend.getUser_id());
                    startActivity(intent);
                } else {
                    new ContactDialog(getActivity(), selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname()
                            , selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();
                }
            } else if (TextUtils.equals(BrandUtils.getBrand(), "vivo")) {
                if (TextUtils.equals(AppUtils.getVersionName(getActivity()), (String) SpUtils.get("VERSION_SERVICE", ""))) {
                    Intent intent = new Intent(getActivity(), ChatActivity.class);
                    intent.putExtra("name", selectedTrend.getNickname());
                    intent.putExtra("userId", selectedTrend.getUser_id());
                    startActivity(intent);
                } else {
                    new ContactDialog(getActivity(), selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname()
                            , selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();
                }
            } else {
                new ContactDialog(getActivity(), selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname()
                        , selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();
            }
        } else if (id == R.id.collect_tv) {
            selectedTrend = (Trend) data;
            // Created lazily on the first favorite tap and then reused for later taps.
            if (favoritePresenter == null) {
                favoritePresenter = new CollectPresenter(favoriteTag, this);
            }
            favoritePresenter.collect(selectedTrend.getId(), "");
        } else if (id == R.id.item_detail_iv) {
            String tag = (String) data;
            // The tag is "sectionIndex|childIndex". The section index selects from groupedItems,
            // and the child index selects within that section. A refresh clears the sections before
            // its answer comes, while the list still shows the old rows; a tap in that time is
            // ignored.
            if (Integer.parseInt(tag.split("\\|")[0]) >= groupedItems.size()) return;
            // Both indices and the view are kept for the shared element callback, which runs after
            // the image screen closes.
            childPosition = Integer.parseInt(tag.split("\\|")[1]);
            sectionPosition = Integer.parseInt(tag.split("\\|")[0]);
            selectedView = view;
            Intent intent = new Intent(getActivity(), TouchImageViewActivity.class);
            intent.putExtra("images", groupedItems.get(sectionPosition).get(childPosition).getDynamic_img());
            // The position extra is always 0, so the viewer opens at the first image; the image
            // actually returned to comes back later in the reenter bundle.
            intent.putExtra("position", 0);
            intent.putExtra("trend", groupedItems.get(sectionPosition).get(childPosition));
            intent.putExtra("isUserTrend", false);
            startActivity(intent);
        }
    }

    @Override
    public void onLoadStart(String tag) {
        // Any presenter's load turns the spinner on, and the load-more listener checks
        // isRefreshing, so no further page is requested while a load is running.
        swipeRefresh.setRefreshing(true);
    }

    @Override
    public void onLoadError(String tag, String code, String msg) {
        if (TextUtils.equals(tag, listTag)) {
            // A failed first page shows the empty view; a failed extra page keeps the rows already
            // shown and stops further load-more requests.
            if (!isLoadMore) {
                showEmptyView(tag);
            } else {
                scrollListener.setLoadMoreEnabled(false);
                showToast(msg);
            }
        } else {
            showToast(msg);
        }
    }

    @Override
    public void onLoadFinish(String tag) {
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public void onLoadSuccess(String tag, Object object) {
        if (TextUtils.equals(tag, listTag)) {
            List<Trend> list = (List<Trend>) object;
            // An empty answer to a refresh shows the empty view; an empty load-more answer steps
            // page back so the next attempt asks for the same page.
            if (list == null || list.isEmpty()) {
                if (!isLoadMore) {
                    showEmptyView(tag);
                } else {
                    page--;
                }
                return;
            }
            noMoreData = false;
            if (list != null && list.size() < 10 && isLoadMore)
                noMoreData = true;
            if (isLoadMore && !keepCurrentPage)
                this.trends.addAll(list);
            else this.trends = list;
            // Registered again on each successful load, replacing the previous callback on the
            // activity.
            ActivityCompat.setExitSharedElementCallback(getActivity(), new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    // Without a stored reenter bundle or a tapped view, the system's default
                    // mapping is left untouched.
                    if (reenterBundle == null || selectedView == null) {
                        return;
                    }
                    // The index is the image the viewer was showing when it closed; it picks that
                    // entry from the pipe-separated image string of the tapped row, so the
                    // returning transition targets the right image.
                    int selectedItemPosition = reenterBundle.getInt("index", 0);
                    sharedElements.clear();
                    names.clear();
                    // If the tapped view is no longer attached two levels up, the maps stay
                    // cleared and no shared element is animated.
                    if (selectedView.getParent()==null||selectedView.getParent().getParent()==null)return;
                    sharedElements.put(groupedItems.get(sectionPosition).get(childPosition).getDynamic_img()
                            .split("\\|")[selectedItemPosition], selectedView);
                    // Cleared after use so a later transition without a fresh reenter event does
                    // not reuse stale data.
                    reenterBundle = null;
                }
            });
            // Rebuilt from the full trends list rather than appended, so section indices stay in
            // step with the sorted map given to the adapter.
            groupedItems = new ArrayList<>();
            dateKeys = new ArrayList<>();
            groupedTrends = groupByDate(this.trends);
            for (Map.Entry<String, List<Trend>> entry : groupedTrends.entrySet()) {
                dateKeys.add(entry.getKey());
                groupedItems.add(entry.getValue());
            }
            showGroups(groupedTrends);
        } else if (TextUtils.equals(favoriteTag, tag)) {
            if (selectedTrend.getIs_favorites() == 1) {
                ToastUtils.show("取消收藏成功");
            } else {
                ToastUtils.show("收藏成功");
            }
            // Code 181 is received by refreshList in this fragment, so a favorite change reloads
            // the list from page one.
            RxBus.getDefault().post(181, "");
        }
    }

    @Override
    public void initData() {
        titleBar.setStyle(0, 0);
        titleBar.setTitleTv("已收藏");
        // The presenter and the scroll listener must exist before the loadPage call at the end,
        // which uses both.
        listPresenter = new CollectListPresenter(listTag, this);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefresh.setOnRefreshListener(this);

        adapter = new TrendListAdapter(getActivity(), this
                , false, 30);
        // The listener starts enabled; onLoadError turns it off after a failed extra page and a
        // refresh turns it back on.
        scrollListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                if (swipeRefresh.isRefreshing()) return;
                loadPage(true, false);
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        loadPage(false, false);
    }


    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    protected void initView(View rootView, Bundle savedInstanceState) {
        // Registration pairs with the unregister in onDestroy, so bus events reach this fragment
        // only while it exists.
        RxBus.getDefault().register(this);
        swipeRefresh = rootView.findViewById(R.id.myswiperefresh);
        recyclerView = rootView.findViewById(R.id.attention_rv);
        emptyContainer = rootView.findViewById(R.id.nestedscrollview_empty);
        emptyView = rootView.findViewById(R.id.public_empty_view);
        titleBar = rootView.findViewById(R.id.public_title_fl);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
        // Clearing the sections first makes image taps on the old rows return early until the new
        // page arrives.
        groupedItems = new ArrayList<>();
        dateKeys = new ArrayList<>();
        loadPage(false, false);
    }

    @RxSubscribe(code = 5, observeOnThread = EventThread.MAIN)
    public void reenter(Intent data) {
        // Copies the extras so the bundle stays readable when the shared element callback runs
        // later.
        reenterBundle = new Bundle(data.getExtras());
    }

    @RxSubscribe(code = 181, observeOnThread = EventThread.MAIN)
    public void refreshList(String content) {
        onRefresh();
    }

    public void showEmptyView(String tag) {
        emptyView.setText(R.string.no_collect);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0,
                R.mipmap.no_collect, 0, 0);
        emptyContainer.setVisibility(View.VISIBLE);
        ClickUtils.setOnClick(emptyView, this);
        swipeRefresh.setVisibility(View.GONE);
    }

    /**
     * Rows are keyed by the first ten characters of create_time, the day part of a date-time
     * string.
     */
    public Map<String, List<Trend>> groupByDate(List<Trend> trends) {
        Map<String, List<Trend>> map = new HashMap<>();
        for (Trend trend : trends) {
            // 无发布时间的动态归入 "noTime" 分组
            String key = TextUtils.isEmpty(trend.getCreate_time()) ? "noTime" : trend.getCreate_time().substring(0, 10);
            if (map.containsKey(key)) {
                map.get(key).add(trend);
            } else {
                List<Trend> newSection = new ArrayList<>();
                newSection.add(trend);
                map.put(key, newSection);
            }
        }
        // Sorting happens after grouping so sections, not single rows, are ordered.
        return sortByDateDesc(map);
    }

    /**
     * 弹出提示窗，已有提示窗显示时不再弹出
     */
    public void showPopup(int type, String title, String content, String btnValue
            , Object obj, boolean isOutSideClose, int tag) {
        if (popupWindow != null && popupWindow.isShowing()) return;
        // A new dialog is built for each call; the field is kept so the next call can see whether
        // one is still showing.
        popupWindow = new ActionDialog(getActivity(), type, title, content, btnValue, isOutSideClose);
        popupWindow.setTag(tag);
        popupWindow.setData(obj);
        popupWindow.show();
    }

    /**
     * Compares keys as plain strings in reverse, which orders fixed-width day keys newest first:
     * keys ending in -12 and -03 of one month give -12 first. The "noTime" key begins with a
     * letter, which sorts above any digit, so that section comes first.
     */
    static class DateKeyComparator implements Comparator<Map.Entry<String, List<Trend>>> {
        @Override
        public int compare(Map.Entry<String, List<Trend>> entry1, Map.Entry<String, List<Trend>> entry2) {
            return entry2.getKey().compareTo(entry1.getKey());
        }
    }
}
