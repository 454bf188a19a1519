/*
 * Exercises BaseDetailListActivity through TrendListScreen, a small subclass that asks
 * ShopTrendListPresenter for class 1's trends ten per page under the tag "list" and hands each
 * page to a TrendAdapter. Tests read the base's page, items, noMore, loadingMore and recyclerView
 * fields, and scroll the inner RecyclerView to trigger load-more. dropConnections makes trend
 * requests fail, so the separate rules for action errors, failed later pages and a failed first
 * page can be told apart. The last test drives the list widget's empty view with and without its
 * button.
 */
package com.brarolia.ysfzdp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.presenter.ShopTrendListPresenter;
import com.brarolia.ysfzdp.view.adapter.TrendAdapter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The paged list base, run as a subclass listing class 1's trends; with its list widget's empty states. */
public class DetailListTest extends AppTestCase {

    /**
     * Fills the base's hooks: loadPage builds each request, initAdapter installs the adapter,
     * showList forwards the base's flags, and onActionError keeps the message where a test can
     * read it.
     */
    public static class TrendListScreen extends BaseDetailListActivity<Trend> {
        TrendAdapter listAdapter;
        String actionError;

        @Override
        void loadPage(int page) {
            Map<String, String> params = new HashMap<>();
            // Pages are 1-based and sent as text; a limit of 10 means the 23-item fixture arrives
            // as 10, 10 and then a short page of 3.
            params.put("page", page + "");
            params.put("limit", "10");
            params.put("class_id", "1");
            // The "list" tag comes back in onRequestSuccess and onRequestError, which is how the
            // base tells list loads from other requests such as "fav".
            new ShopTrendListPresenter("list", this).getTrendList(params);
        }

        @Override
        void initAdapter() {
            listAdapter = new TrendAdapter(this, this);
            recyclerView.setRecyclerViewAdapter(listAdapter);
        }

        @Override
        void onItemClick(View view, Object data) {
        }

        @Override
        void showList(List<Trend> items, boolean loadingMore, boolean hasRefreshing, boolean noMore) {
            // noMore is inverted into the adapter's more-to-load flag; the two fixed flags are
            // passed unchanged.
            listAdapter.setData(items, loadingMore, false, true, !noMore);
        }

        @Override
        public void onActionError(String errorMsg) {
            actionError = errorMsg;
        }
    }

    TrendListScreen screen;

    private void open() {
        screen = start(new Intent(RuntimeEnvironment.getApplication(), TrendListScreen.class));
        loaded(10);
    }

    private void loaded(int size) {
        // Loaded means the expected count is present and the refresh spinner has stopped, so no
        // request is still pending.
        waitFor(() -> screen.items != null && screen.items.size() == size && !screen.recyclerView.isRefreshing());
    }

    private void scrollToEnd() {
        // Scrolling up first and then far down makes every call a new scroll to the bottom, even
        // when the list already sits there.
        screen.recyclerView.getRecyclerView().scrollBy(0, -300);
        screen.recyclerView.getRecyclerView().scrollBy(0, 100000);
        idle();
    }

    @Test
    public void pagesLoadMoreStepBackOnEmptyAndRefreshToPageOne() {
        open();
        scrollToEnd();
        // Each scroll to the end adds a page: 10, then 20, then 23, and the short third page sets
        // noMore.
        loaded(20);
        scrollToEnd();
        loaded(23);
        assertTrue(screen.noMore);
        scrollToEnd();
        // Even with noMore set, a scroll asks for page 4; the empty answer steps the page counter
        // back to 3 and keeps all 23 items.
        waitFor(() -> backend.calls().stream().anyMatch(c -> c.contains("page=4")));
        waitFor(() -> screen.page == 3 && !screen.recyclerView.isRefreshing());
        assertEquals(23, screen.items.size());
        // Refresh goes back to page 1 and replaces the list with its first 10 items.
        screen.onRefresh();
        loaded(10);
        assertEquals(1, screen.page);
        // A null success result while loading more leaves the current items as they are.
        screen.loadingMore = true;
        screen.onRequestSuccess("list", null);
        assertEquals(10, screen.items.size());
    }

    @Test
    public void errorsOfActionsLoadMoreAndFirstPageEachHaveTheirRule() throws Exception {
        open();
        // An error under another tag goes only to onActionError; the list container stays visible.
        screen.onRequestError("fav", "1", "收藏失败");
        assertEquals("收藏失败", screen.actionError);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.public_recyclerview_srl).getVisibility());

        // From here trend requests fail, and the returned counter records each failed attempt.
        AtomicInteger failed = dropConnections("/api/trends ");
        scrollToEnd();
        // A failed load-more shows the network toast and keeps the 10 items already listed.
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, screen.items.size());
        int attempts = failed.get();
        // A second scroll after that failure sends no new request, which the counter staying still
        // confirms.
        scrollToEnd();
        assertQuiet(() -> failed.get() == attempts);

        // A failed first page shows the empty view with the no_data text and no button.
        screen.onRefresh();
        TextView empty = screen.findViewById(R.id.public_empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE && !screen.recyclerView.isRefreshing());
        assertEquals(screen.getString(R.string.no_data), empty.getText().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.public_empty_view_tv).getVisibility());
        int before = failed.get();
        // Tapping that empty view retries the first page, so the failure count rises again.
        click(empty);
        waitFor(() -> failed.get() > before);
    }

    @Test
    public void emptyStateWithButtonReportsTheButtonOnly() {
        open();
        AtomicInteger taps = new AtomicInteger();
        // In the button variant the list container is hidden and only the button takes clicks; the
        // empty text view has no listener.
        screen.recyclerView.showEmptyWithButton(R.mipmap.no_data, "出错了");
        screen.recyclerView.setEmptyViewBtnOnClcik((view, extra) -> taps.incrementAndGet());
        View button = screen.findViewById(R.id.public_empty_view_tv);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.public_recyclerview_srl).getVisibility());
        assertFalse(screen.findViewById(R.id.public_empty_view).hasOnClickListeners());
        click(button);
        assertEquals(1, taps.get());
        // Switching to the no-button variant hides the button again.
        screen.recyclerView.showEmptyWithoutButton(R.mipmap.no_data, "暂无");
        assertEquals(View.GONE, button.getVisibility());
    }
}
