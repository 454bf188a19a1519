/*
 * Scroll listener for a RecyclerView whose layout manager is a LinearLayoutManager or a subclass,
 * as the cast requires. It asks for more data when forward scrolling shows the last item, and
 * setLoadMoreEnabled switches this on and off.
 */
package com.brarolia.ysfzdp.ui.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 列表向上滑到最后一项时调用 onLoadMore；关闭后不再回调
 */
public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {
    private boolean loadMoreEnabled;

    public LoadMoreListener(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A dy of zero or less means no movement or scrolling back toward the start, which never
        // triggers loading.
        if (!loadMoreEnabled || dy <= 0) return;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // Fires on every forward scroll event while the last item is visible. For example, with 20
        // items it fires once position 19 shows, so callers turn it off until a load ends.
        if (manager.findLastVisibleItemPosition() >= manager.getItemCount() - 1) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
