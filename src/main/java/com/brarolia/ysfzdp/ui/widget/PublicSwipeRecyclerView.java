/*
 * Wraps a SwipeRefreshLayout holding a RecyclerView together with an empty-state area, so screens
 * can swap between the list and a placeholder. The child views are looked up only in
 * onFinishInflate, which runs after inflation from XML, so the layout must contain those ids and
 * the other methods rely on it having run. Callers pick a linear or grid layout manager through
 * one of the setup methods, hand in an adapter, and then switch to an empty state with or without
 * a button. The empty state has three parts: a tip text with an icon, a button text, and the
 * layout around them.
 */
package com.brarolia.ysfzdp.ui.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.SystemConfig;
import com.brarolia.ysfzdp.listener.OnEmptyClickListener;
import com.brarolia.ysfzdp.utils.AppUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ShadowUtils;

/**
 * 公共下拉刷新类，含加载失败错误等情况
 */

public class PublicSwipeRecyclerView extends FrameLayout {

    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    /**
     * Tip text with an icon on top.
     */
    TextView emptyView;
    /**
     * Text used as the empty-state button; shown or hidden separately from the tip.
     */
    TextView emptyTextView;
    /**
     * Container whose visibility follows the tip text.
     */
    RelativeLayout emptyLayout;
    SystemConfig systemConfig;
    Context context;
    private int flag;
    OnEmptyClickListener emptyListener;

    public PublicSwipeRecyclerView(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    public PublicSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PublicSwipeRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recyclerView.addItemDecoration(itemDecoration);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void stopRefresh() {
        // Does nothing when no refresh is showing.
        if (isRefreshing()) refreshLayout.setRefreshing(false);
    }

    /**
     * Builds its own LinearLayoutManager from the stored context, so callers only supply the
     * refresh listener.
     */
    public void setupLinearRefresh(SwipeRefreshLayout.OnRefreshListener listener) {
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(manager);
        refreshLayout.setOnRefreshListener(listener);
    }

    /**
     * 设置刷新监听器
     */
    public void setupGridRefresh(GridLayoutManager manager, SwipeRefreshLayout.OnRefreshListener refreshListener) {
        refreshLayout.setColorSchemeResources(android.R.color.holo_purple,
                android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(manager);
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    /**
     * 判断是否在刷新
     */
    public boolean isRefreshing() {
        return refreshLayout.isRefreshing();
    }

    /**
     * 显示有按钮的缺省界面
     */
    public void showEmptyWithButton(int icon, String tip) {
        // Hiding the whole refresh layout also hides the list and disables the pull gesture while
        // the placeholder shows.
        setRefreshLayoutVisibility(GONE);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        emptyView.setText(tip);
        setEmptyViewVisibility(VISIBLE);
        /**
         * 错误页点击时无响应
         */
        emptyView.setOnClickListener(null);
        setEmptyBtnViewVisibility(VISIBLE);
    }

    // 获取recyclerview实例
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 显示无按钮的缺省界面
     */
    public void showEmptyWithoutButton(int icon, String tip) {
        // Unlike the button variant, this keeps the tip text's click listener, so one set through
        // setEmptyViewOnClcik still fires.
        setRefreshLayoutVisibility(GONE);
        emptyView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
        emptyView.setText(tip);
        setEmptyViewVisibility(VISIBLE);
        setEmptyBtnViewVisibility(GONE);
    }

    /**
     * 设置刷新布局外边距
     */
    public void setRefreshMargins() {
        // The cast holds because refreshLayout is a direct child of this FrameLayout; the bottom
        // margin is left unchanged.
        LayoutParams layoutParams = (LayoutParams) refreshLayout.getLayoutParams();
        layoutParams.topMargin = AppUtils.dp2px(15.0F);
        layoutParams.leftMargin = AppUtils.dp2px(15.0F);
        layoutParams.rightMargin = AppUtils.dp2px(15.0F);
        refreshLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        emptyView = findViewById(R.id.public_empty_view);
        refreshLayout = findViewById(R.id.public_recyclerview_srl);
        recyclerView = findViewById(R.id.public_recyclerview_rv);
        emptyTextView = findViewById(R.id.public_empty_view_tv);
        emptyLayout = findViewById(R.id.public_empty_view_rl);

        // All three empty parts start hidden, so the list shows first.
        emptyView.setVisibility(GONE);
        emptyTextView.setVisibility(GONE);
        emptyLayout.setVisibility(GONE);

        // LinkMovementMethod lets clickable spans inside the tip text respond, and the transparent
        // highlight hides the tap highlight on them.
        emptyView.setMovementMethod(LinkMovementMethod.getInstance());
        emptyView.setHighlightColor(getResources().getColor(android.R.color.transparent));

        ShadowUtils.setShadow(emptyTextView, 0.0F, 0, 25, R.color.color_399fff);
    }

    /**
     * 设置空视图按钮可见性
     */
    public void setEmptyBtnViewVisibility(int visibility) {
        emptyTextView.setVisibility(visibility);
    }

    /**
     * 设置空视图按钮点击事件
     */
    public void setEmptyViewBtnOnClcik(OnEmptyClickListener listener) {
        // A null listener is ignored, so any listener set before stays in place.
        if (listener != null)
            ClickUtils.setOnClick(emptyTextView, listener);
    }

    /**
     * 设置空视图点击事件
     */
    public void setEmptyViewOnClcik(OnEmptyClickListener listener) {
        if (listener != null)
            ClickUtils.setOnClick(emptyView, listener);
    }

    /**
     * 设置错误空视图是否显示
     */
    public void setEmptyViewVisibility(int visibility) {
        // Tip text and its container switch together; the button is handled by
        // setEmptyBtnViewVisibility.
        emptyView.setVisibility(visibility);
        emptyLayout.setVisibility(visibility);
    }

    /**
     * 设置recyclerview内边距
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding goes to the list content, not to this frame.
        recyclerView.setPadding(left, top, right, bottom);
    }

    /**
     * 设置recyclerview适配器
     */
    public void setRecyclerViewAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public void setRecyclerViewVisibility(int visibility) {
        recyclerView.setVisibility(visibility);
    }

    /**
     * 设置刷新布局是否可刷新
     */
    public void setRefreshEnable(boolean enable) {
        // Passing false blocks the pull gesture without hiding anything.
        refreshLayout.setEnabled(enable);
    }

    public void setRefreshLayoutVisibility(int visibility) {
        refreshLayout.setVisibility(visibility);
    }

    public void setRefreshing(boolean isRefresh) {
        refreshLayout.setRefreshing(isRefresh);
    }
}
