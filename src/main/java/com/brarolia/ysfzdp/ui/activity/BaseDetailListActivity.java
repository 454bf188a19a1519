/*
 * Base class for screens that show one pageable list in a PublicSwipeRecyclerView. Subclasses
 * supply the adapter, the page request and the rendering; this class tracks the page number and
 * the load-more state. Pull-to-refresh and taps on the empty view call requestData(false), which
 * resets the page to 1. Scrolling through LoadMoreListener calls requestData(true), which moves to
 * the next page unless a refresh is running. A few action tags are sent to the onActionResult and
 * onActionError hooks; every other tag is treated as a page of T that is appended to or replaces
 * items before showList draws it.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.ui.base.BaseMVPActivity;
import com.brarolia.ysfzdp.ui.widget.LoadMoreListener;
import com.brarolia.ysfzdp.ui.widget.PublicSwipeRecyclerView;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;

import java.util.List;

/**
 * 页面行为类型的基类，继承时只需要实现相关抽象方法即可
 * 每个页面具有相同的一些元素，且都用到SwipeRecyclerView
 *
 * @param <T> 页面内数据的类型
 */
public abstract class BaseDetailListActivity<T> extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {
    PublicTitle titleBar;
    PublicSwipeRecyclerView recyclerView;
    RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    /*页码*/
    int page = 1;
    /*是否已加载到最后一页*/
    boolean noMore;
    boolean refreshable;
    /*当前是否为加载更多*/
    boolean loadingMore = false;
    /**
     * Holds the list across pages: a first page replaces it, a load-more grows it with addAll, and
     * showList always receives the whole list.
     */
    List<T> items;
    /**
     * Created in initData; requestData(false) re-enables it and a failed load-more disables it.
     */
    LoadMoreListener loadMoreHelper;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detail_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        recyclerView = findViewById(R.id.public_swipe_recyclerview);
    }

    @Override
    public void initData() {
        // Hands this activity, which implements OnRefreshListener, to the list before the adapter
        // and scroll listener are set up.
        recyclerView.setupLinearRefresh(this);
        // The subclass adapter is put in place before the first request, so data never arrives
        // without an adapter.
        initAdapter();
        loadMoreHelper = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Skips load-more while a pull refresh is running, so the page number is not
                // raised on top of a request that resets it to 1.
                if (!recyclerView.isRefreshing()) {
                    requestData(true);
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreHelper);
        requestData(false);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    /**
     * Sets loadingMore before the request so the callbacks know whether to append or replace. For
     * example, after page 2 a load-more asks for page 3, while a refresh goes back to page 1 and
     * turns load-more on again after an earlier error turned it off.
     */
    private void requestData(boolean isLoadingMore) {
        loadingMore = isLoadingMore;
        if (isLoadingMore) {
            page++;
        } else {
            page = 1;
            loadMoreHelper.setLoadMoreEnabled(true);
        }
        loadPage(page);
    }

    /**
     * 请求指定页的数据
     *
     * @param page 当前页码
     */
    abstract void loadPage(int page);

    abstract void initAdapter();

    /**
     * Gets every click that is neither the back button nor the empty view, along with the extra
     * that came with the click.
     */
    abstract void onItemClick(View view, Object data);

    @Override
    public void onViewClick(View view, Object extra) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.public_empty_view) {
            // Tapping the empty view retries from page 1.
            onRefresh();
        } else {
            onItemClick(view, extra);
        }
    }

    /**
     * Turns the spinner on for every request, action requests included; onRequestEnd turns it off.
     */
    @Override
    public void onRequestStart(String tag) {
        // 网络请求开始
        recyclerView.setRefreshing(true);
    }

    @Override
    public void onRequestError(String tag, String code, String errorMsg) {
        // Callbacks that arrive after finish() are ignored, so no view is touched on a closing
        // screen.
        if (isFinishing()) {
            return;
        }
        if (TextUtils.equals("cancelBlock", tag)) {
            onActionError(errorMsg);
        } else if (TextUtils.equals("postAddUserDynamicLike", tag)) {
            onActionError(errorMsg);
        } else if (TextUtils.equals("postAddUserDynamicCollect", tag)) {
            onActionError(errorMsg);
        } else if (TextUtils.equals("fav", tag)) {
            onActionError(errorMsg);
        } else if (TextUtils.equals("PostAddUserDynamicCommentReply", tag)) {
            ToastUtils.show(errorMsg);
        } else {
            // A failed first page shows the empty view. A failed load-more stops further load-more
            // and shows the message, keeping the items already on screen.
            if (!loadingMore) {
                showEmpty(tag);
            } else {
                loadMoreHelper.setLoadMoreEnabled(false);
                showMessage(errorMsg);
            }
        }
    }

    /**
     * 请求结束后的回调
     *
     * @param tag 当前接口的回调标签
     */
    @Override
    public void onRequestEnd(String tag) {
        // Stops the spinner for every tag, whether the request succeeded or failed.
        recyclerView.stopRefresh();
    }

    @Override
    public void onRequestSuccess(String tag, Object result) {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.equals("cancelBlock", tag)) {
            onActionResult(tag, result);
        } else if (TextUtils.equals("postAddUserDynamicLike", tag)) {
            onActionResult(tag, result);
        } else if (TextUtils.equals("postAddUserDynamicCollect", tag)) {
            onActionResult(tag, result);
        } else if (TextUtils.equals("PostAddUserDynamicCommentReply", tag)) {
            //添加动态评论或回复
            ToastUtils.show("已回复");
        } else if (TextUtils.equals("fav", tag)) {
            onActionResult(tag, result);
        } else {
            // Any tag not matched above is assumed to return a List<T>; the cast is unchecked.
            List<T> fullList = (List<T>) result;
            // For messageList, an empty first page leaves the screen as it is instead of showing
            // the empty view.
            if (TextUtils.equals("messageList", tag)) {
                if (fullList == null || fullList.isEmpty()) {
                    if (!loadingMore) {
                        return;
                    } else {
                        // Undoes the increment from requestData: if page 3 comes back empty, page
                        // returns to 2, so the next scroll asks for page 3 again.
                        page--;
                    }
                }
            } else {
                if (fullList == null || fullList.isEmpty()) {
                    if (!loadingMore) {
                        showEmpty(tag);
                        return;
                    } else {
                        // Same rollback as above, for all list tags other than messageList.
                        page--;
                    }
                }
            }
            // 加载更多时返回不足一页即为最后一页
            noMore = fullList != null && fullList.size() < 10 && loadingMore;
            // A load-more appends to the existing items; a null page adds nothing. Otherwise the
            // returned list itself becomes items.
            if (loadingMore && items != null) {
                if (fullList != null) {
                    items.addAll(fullList);
                }
            } else {
                items = fullList;
            }
            // For example, a load-more returning 7 items sets noMore to true, while a first page
            // of 7 leaves it false because loadingMore is false. showData hides the empty view
            // before showList runs.
            showData(items, loadingMore, refreshable, noMore);
        }
    }

    /**
     * 行为类型请求失败时的回调。在有需要的界面重写此方法。
     *
     * @param errorMsg 错误信息
     */
    public void onActionError(String errorMsg) {

    }

    /**
     * Success hook for the action tags; it does nothing unless a subclass overrides it.
     */
    public void onActionResult(String tag, Object result) {

    }

    @Override
    public void onRefresh() {
        requestData(false);
    }

    /**
     * 加载数据
     *
     * @param items         数据
     * @param loadingMore   是否为加载更多
     * @param hasRefreshing 是否有下拉刷新
     * @param noMore        是否已加载到最后一页
     */
    private void showData(List<T> items, boolean loadingMore, boolean hasRefreshing, boolean noMore) {
        // Hides the empty view and shows the refresh layout, undoing an earlier showEmpty.
        recyclerView.setEmptyViewVisibility(View.GONE);
        recyclerView.setRefreshLayoutVisibility(View.VISIBLE);
        showList(items, loadingMore, hasRefreshing, noMore);
    }

    /**
     * 由子类显示数据
     *
     * @param items         数据
     * @param loadingMore   是否为加载更多
     * @param hasRefreshing 是否有下拉刷新
     * @param noMore        是否已加载到最后一页
     */
    abstract void showList(List<T> items, boolean loadingMore, boolean hasRefreshing, boolean noMore);

    /**
     * 显示空数据，使用此方法展示图片
     */
    public void showEmpty(String tag) {
        // The tag is ignored, and the same no-data image and text are shown for every list.
        recyclerView.showEmptyWithoutButton(R.mipmap.no_data, getString(R.string.no_data));
        // Clicks on the empty view come to this activity, where the public_empty_view branch of
        // onViewClick refreshes.
        recyclerView.setEmptyViewOnClcik(this);
    }
}
