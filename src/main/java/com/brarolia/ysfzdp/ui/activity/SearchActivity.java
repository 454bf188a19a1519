/*
 * Searches trend posts by keyword and shows the results in a paged, pull-to-refresh list, with
 * saved search history shown as tags while no search runs. A keyword from the editor or a history
 * tag goes through performSearch, which stores it in SearchHistoryDao and calls loadTrends. The
 * presenter answers through onRequestSuccess or onRequestError, told apart by tag: one tag pages
 * the list, the other flips a favorite. Page number, load-more flags and the selected trend are
 * fields shared by these callbacks. Image taps start a shared-element transition, and the return
 * is remapped from the index passed back to onActivityReenter.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.SharedElementCallback;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import co.lujun.androidtagview.TagView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.bean.SearchBean;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.db.dao.SearchHistoryDao;
import com.brarolia.ysfzdp.presenter.CollectPresenter;
import com.brarolia.ysfzdp.presenter.ShopTrendListPresenter;
import com.brarolia.ysfzdp.presenter.UserTrendListPresenter;
import com.brarolia.ysfzdp.view.adapter.TrendAdapter;
import com.brarolia.ysfzdp.view.dialog.ActionDialog;
import com.brarolia.ysfzdp.view.dialog.ContactDialog;
import com.brarolia.ysfzdp.utils.AppUtils;
import com.brarolia.ysfzdp.utils.BrandUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.KeyboardUtils;
import com.brarolia.ysfzdp.utils.ShadowUtils;
import com.brarolia.ysfzdp.utils.SpUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.base.BaseMVPActivity;
import com.brarolia.ysfzdp.ui.widget.LoadMoreListener;
import com.brarolia.ysfzdp.ui.widget.PublicSwipeRecyclerView;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 */

public class SearchActivity extends BaseMVPActivity implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView clearBtn;
    private EditText searchEdit;
    private String keyword;
    private LinearLayout historyLayout;
    List<String> keywordList;
    TagContainerLayout tagLayout;
    TextView trashBtn;
    LinearLayout searchLayout;
    PublicSwipeRecyclerView recyclerView;
    TrendAdapter trendAdapter;
    List<Trend> trendList;
    /**
     * One-based page sent as "page"; raised before a load-more request and lowered again when that
     * page comes back empty.
     */
    int page = 1;
    boolean isLoadMore = false;
    LoadMoreListener loadMoreListener;
    /**
     * Set when a load-more page returns fewer than 10 items; passed to the adapter inverted as its
     * load-more flag.
     */
    boolean noMoreData;
    /**
     * Tags are handed to presenters and come back in the request callbacks, which use favoriteTag
     * to tell collect replies from list replies.
     */
    String shopTrendTag = "ShopTrendListPresenter";
    ShopTrendListPresenter trendListPresenter;
    String userTrendTag = "UserTrendListPresenter";
    UserTrendListPresenter userTrendPresenter;
    private ActionDialog actionDialog;
    private Trend selectedTrend;
    CollectPresenter collectPresenter;
    boolean isSearching = false;
    String favoriteTag = "DynamicFavoritesPresenter";
    /**
     * Extras returned from the image viewer; the exit transition callback reads "index" from it
     * and clears it after remapping.
     */
    private Bundle reenterBundle;
    /**
     * Trend position and image view of the last image tap, used to find the shared element when
     * the viewer returns.
     */
    private int selectedIndex;
    private View selectedView;
    PublicTitle titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onViewClick(View view, Object obj) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();

        } else if (id == R.id.iv_search_clear) {
            //清空输入框，进入搜索历史界面
            searchEdit.setText("");
            // Clearing ends search mode, so later refreshes send no "content" filter.
            isSearching = false;
            recyclerView.setVisibility(View.GONE);
            //加载搜索历史
            List<SearchBean> mDatas = SearchHistoryDao.getInstance().query();

            if (mDatas.size() > 0) {
                //如果历史记录大于0
                historyLayout.setVisibility(View.VISIBLE);
                List<String> keys = new ArrayList<>();
                for (int i = 0; i < mDatas.size(); i++) {

                    keys.add(mDatas.get(i).getKeywords());
                }
                tagLayout.setTags(keys);

                tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                    @Override
                    public void onTagClick(int position, String text) {
                        keyword = text;
                        searchEdit.setText(keyword);
                        searchEdit.setSelection(keyword.length());
                        isSearching = true;
                        performSearch();
                    }

                    @Override
                    public void onTagCrossClick(int position) {

                    }

                    @Override
                    public void onTagLongClick(int position, String text) {
                    }
                });
            } else {
                historyLayout.setVisibility(View.GONE);
            }
        } else if (id == R.id.iv_search_trash) {
            //清除历史
            SearchHistoryDao.getInstance().deleteAll();
            historyLayout.setVisibility(View.GONE);
        } else if (id == R.id.public_empty_view) {
            onRefresh();

        } else if (id == R.id.contact_tv) {
            selectedTrend = (Trend) obj;
            if (TextUtils.equals(BrandUtils.getBrand(), "oppo")) {
                // On the "oppo" brand the chat screen opens only when the logged-in user id equals
                // the stored SPECIAL_ID_NUM; on "vivo" only when the app version name equals the
                // stored VERSION_SERVICE. Every other case shows ContactDialog with the trend's
                // contact fields.
                if (TextUtils.equals(AMTApplication.getUserInfo().getUserId(), (String) SpUtils.get("SPECIAL_ID_NUM", ""))) {

                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("name", selectedTrend.getNickname());
                    intent.putExtra("userId", selectedTrend.getUser_id());
                    startActivity(intent);
                } else {
                    new ContactDialog(this, selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();

                }

            } else if (TextUtils.equals(BrandUtils.getBrand(), "vivo")) {

                if (TextUtils.equals(AppUtils.getVersionName(this), (String) SpUtils.get("VERSION_SERVICE", ""))) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("name", selectedTrend.getNickname());
                    intent.putExtra("userId", selectedTrend.getUser_id());
                    startActivity(intent);

                } else {
                    new ContactDialog(this, selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();
                }
            } else {
                new ContactDialog(SearchActivity.this, selectedTrend.getUser_id(), selectedTrend.getHead_img(), selectedTrend.getNickname(), selectedTrend.getWx(), selectedTrend.getTel(), selectedTrend.getQq(), selectedTrend.getSign()).show();

            }
        } else if (id == R.id.item_detail_iv) {
            // The tag has the form "imagePosition|trendIndex"; for "2|5" the viewer gets trend 5's
            // images at position 2, and the transition name is the third "|"-separated entry of
            // trend 5's dynamic_img.
            String tag = (String) obj;
            selectedIndex=Integer.parseInt(tag.split("\\|")[1]);
            selectedView = view;
            Intent imageIntent = new Intent(this, TouchImageViewActivity.class);
            imageIntent.putExtra("images", trendList.get(Integer.parseInt(tag.split("\\|")[1])).getDynamic_img());
            imageIntent.putExtra("position", Integer.parseInt(tag.split("\\|")[0]));
            imageIntent.putExtra("trend", trendList.get(selectedIndex));
            imageIntent.putExtra("isUserTrend", false);
            ContextCompat.startActivity(this, imageIntent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, trendList.get(Integer.parseInt(tag.split("\\|")[1])).getDynamic_img().split("\\|")[Integer.parseInt(tag.split("\\|")[0])]).toBundle());
        } else if (id == R.id.collect_tv) {
            // selectedTrend must stay set until the reply arrives, because onRequestSuccess flips
            // its favorite flag.
            selectedTrend = (Trend) obj;
            if (collectPresenter == null) {
                // Created on first use with favoriteTag, so its replies take the favorite branches
                // of the request callbacks.
                collectPresenter = new CollectPresenter(favoriteTag, this);
            }
            collectPresenter.collect(selectedTrend.getId(), "");

        }
    }

    @Override
    public void onRequestStart(String tag) {
        // Start and end run for every tag, so a favorite request also shows and stops the refresh
        // spinner.
        recyclerView.setRefreshing(true);
    }

    @Override
    public void onRequestError(String tag, String code, String msg) {
        // A failed favorite request keeps the current list; any other failure replaces it with the
        // empty view.
        if (!TextUtils.equals(favoriteTag, tag)) {
            showEmptyView();
        }
        ToastUtils.show(msg);
    }

    @Override
    public void onRequestEnd(String tag) {
        recyclerView.stopRefresh();
    }

    @Override
    public void onRequestSuccess(String tag, Object obj) {
        if (TextUtils.equals(favoriteTag, tag)) {
            // A flag of 1 means the trend was already a favorite, so a successful call has removed
            // it.
            if (selectedTrend.getIs_favorites() == 1) {
                ToastUtils.show("取消收藏成功");
                selectedTrend.setIs_favorites(0);
                trendAdapter.notifyDataSetChanged();
            } else {
                ToastUtils.show("收藏成功");
                selectedTrend.setIs_favorites(1);
                trendAdapter.notifyDataSetChanged();
            }
            // Posts event code 181 with an empty payload after either change.
            RxBus.getDefault().post(181, "");
        } else {
            List<Trend> list = (List<Trend>) obj;
            // An empty first page shows the empty view and stops; an empty load-more page steps
            // page back, e.g. from 3 to 2, so the next scroll asks for page 3 again.
            if (list == null || list.isEmpty()) {
                if (!isLoadMore) {
                    showEmptyView();
                    return;
                } else {
                    page--;
                }
            }

            // For load-more, fewer than 10 items means the last page: a page-2 reply of 4 items
            // sets noMoreData, and the adapter gets load-more false.
            if (list != null && list.size() < 10 && isLoadMore) {
                noMoreData = true;
            } else {
                noMoreData = false;
            }

            // A fresh load replaces the list; load-more appends to it.
            if (isLoadMore && trendList != null) {
                trendList.addAll(list);
            } else {
                trendList = list;
            }

            hideEmptyView();
            // On return from the image viewer, the default shared-element mapping is replaced by
            // the name of the image shown there and the tapped view, only while that view is still
            // attached (it has a parent and a grandparent).
            ActivityCompat.setExitSharedElementCallback(this, new SharedElementCallback() {
                @Override
                public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                    if (reenterBundle != null && selectedView != null) {
                        int index = reenterBundle.getInt("index", 0);
                        sharedElements.clear();
                        names.clear();
                        if (selectedView.getParent() != null && selectedView.getParent().getParent() != null) {

                            sharedElements.put(trendList.get(selectedIndex).getDynamic_img().split("\\|")[index], selectedView);

                            reenterBundle = null;
                        }

                    }
                }
            });

            // On page 1, true only when at least 10 items came back; on later pages always true.
            boolean hasNext = page == 1 ? list.size() >= 10 ? true : false : true;
            trendAdapter.setData(trendList, isLoadMore, false, hasNext, !noMoreData);
        }
    }

    /**
     * isMore advances the page and appends. Otherwise keepCurrentPage false resets to page 1 and
     * re-enables load-more, and keepCurrentPage true keeps the current page.
     */
    private void loadTrends(boolean isMore, boolean keepCurrentPage) {
        // Every call in this activity passes keepCurrentPage false, so non-load-more calls always
        // reset to page 1.
        isLoadMore = isMore;
        if (isLoadMore) {
            page++;
        } else if (!keepCurrentPage) {
            page = 1;
            // A fresh load turns load-more back on after an earlier last page.
            loadMoreListener.setLoadMoreEnabled(true);
        }
        if (userTrendPresenter == null) {
            userTrendPresenter = new UserTrendListPresenter(userTrendTag, this);
        }
        if (trendListPresenter == null) {
            trendListPresenter = new ShopTrendListPresenter(shopTrendTag, this);
        }
        Map<String, String> map = new HashMap<>();
        map.put("page", page + "");
        map.put("limit", "10");
        // The keyword filter is sent only in search mode; otherwise the unfiltered list is
        // requested.
        if (isSearching) {
            map.put("content", searchEdit.getText().toString().trim());
        }
        // Only the shop trend presenter is asked, so list replies carry shopTrendTag.
        trendListPresenter.getTrendList(map);

    }

    /**
     * Hides the history, shows the list, saves the current keyword with the current time, then
     * loads page 1.
     */
    private void performSearch() {

        historyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        SearchBean historyBean = new SearchBean();
        historyBean.setKeywords(keyword);
        historyBean.setTime(System.currentTimeMillis());

        SearchHistoryDao.getInstance().insert(historyBean);
        loadTrends(false, false);
    }

    private void showEmptyView() {
        recyclerView.setRefreshLayoutVisibility(View.INVISIBLE);
        recyclerView.showEmptyWithoutButton(R.mipmap.no_search, getString(R.string.no_search));
        // Clicks on the empty view come back to onViewClick as public_empty_view and retry via
        // onRefresh.
        recyclerView.setEmptyViewOnClcik(this);
    }

    public void hideEmptyView() {
        recyclerView.setEmptyViewVisibility(View.INVISIBLE);
        recyclerView.setRefreshLayoutVisibility(View.VISIBLE);
    }

    public void showActionDialog(final int type, String tag, String title, String rightBtn, Object data, boolean isShop, int pos) {
        // A new dialog is built only when none exists or the last one is no longer showing, so
        // dialogs never stack.
        if (actionDialog == null || !actionDialog.isShowing()) {
            actionDialog = new ActionDialog(this, type, tag, title, rightBtn, isShop);

            actionDialog.setIndex(pos);
            actionDialog.setData(data);

            actionDialog.show();
        }

    }

    @Override
    public void initData() {
        //加载搜索历史
        List<SearchBean> mDatas = SearchHistoryDao.getInstance().query();
        // History tags are shown only when the store holds at least one entry; otherwise the
        // history block is hidden.
        if (mDatas.size() > 0) {
            //如果历史记录大于0
            historyLayout.setVisibility(View.VISIBLE);
            List<String> keys = new ArrayList<>();
            for (int i = 0; i < mDatas.size(); i++) {

                keys.add(mDatas.get(i).getKeywords());
            }
            tagLayout.setTags(keys);

            tagLayout.setOnTagClickListener(new TagView.OnTagClickListener() {
                @Override
                public void onTagClick(int position, String text) {
                    // The keyboard is hidden before searching so the results list is not covered.
                    KeyboardUtils.hide(searchEdit);
                    keyword = text;
                    searchEdit.setText(keyword);
                    searchEdit.setSelection(keyword.length());
                    isSearching = true;
                    performSearch();
                }

                @Override
                public void onTagCrossClick(int position) {

                }

                @Override
                public void onTagLongClick(int position, String text) {
                }
            });
        } else {
            historyLayout.setVisibility(View.GONE);
        }


    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(clearBtn, this);
        ClickUtils.setOnClick(trashBtn, this);
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // A hardware Enter reports its press and its release; the release is only
                // consumed, so one press searches once.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP) return true;
                boolean handled = false;
                // Search, send and unspecified actions and the Enter key all count; an empty field
                // gives a toast but still reports the action handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                        || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {

                    if (TextUtils.isEmpty(searchEdit.getText().toString())) {
                        ToastUtils.show(getResources().getString(R.string.input_keywords));
                    } else {
                        KeyboardUtils.hide(searchEdit);
                        isSearching = true;

                        performSearch();
                    }

                    handled = true;
                }
                return handled;
            }
        });
        //对输入的内容进行监听
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // keyword always mirrors the field, and the clear button is visible only while the
                // field is non-empty.
                keyword = editable.toString();
                if (TextUtils.isEmpty(keyword)) {
                    clearBtn.setVisibility(View.INVISIBLE);
                } else {
                    clearBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        // After 200 ms the field is made focusable, focused and the soft keyboard is toggled, so
        // the screen opens ready for typing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置可获得焦点
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
                //请求获得焦点
                searchEdit.requestFocus();
                //调用系统输入法
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Registers so refreshTrend receives RxBus code 30; onDestroy unregisters.
        RxBus.getDefault().register(this);
        searchLayout = findViewById(R.id.ll_search);
        clearBtn = findViewById(R.id.iv_search_clear);
        searchEdit = findViewById(R.id.tv_shop__search);
        historyLayout = findViewById(R.id.ll_search_history);
        tagLayout = findViewById(R.id.activity_mylabel_tag);
        trashBtn = findViewById(R.id.iv_search_trash);
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("搜索");
        ShadowUtils.setShadow(searchLayout, 0, 0, 4, R.color.color_3e4658);

        recyclerView = findViewById(R.id.public_swipe_recyclerview);

        trendAdapter = new TrendAdapter(this, this);

        recyclerView.setupLinearRefresh(this);

        recyclerView.setRecyclerViewAdapter(trendAdapter);
        loadMoreListener = new LoadMoreListener(true) {
            @Override
            public void onLoadMore() {
                // Skipped while a request is still refreshing, so scrolling does not raise page
                // for a second overlapping request.
                if (!recyclerView.isRefreshing()) {
                    loadTrends(true, false);
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);

    }

    @Override
    public void onActivityReenter(int resultCode, final Intent data) {
        super.onActivityReenter(resultCode, data);
        // The viewer's result extras are copied here and read later by the exit shared-element
        // callback.
        reenterBundle = new Bundle(data.getExtras());
    }

    @Override
    public void onDestroy() {

        RxBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
        //获取最新的数据
        loadTrends(false, false);
    }

    /**
     * Event code 30, delivered on the main thread, reloads page 1 with the current search mode.
     */
    @RxSubscribe(code = 30, observeOnThread = EventThread.MAIN)
    public void refreshTrend(String str) {
        onRefresh();
    }
}
