/*
 * Drives SearchActivity opened from the shop tab's search box. searchFor types a keyword and fires
 * the IME search action, waitForResults waits on the activity's trendList size and its refresh
 * state, and tags reads the history chips from its TagContainerLayout in display order. Results
 * are paged from the trends endpoint with the keyword sent as content; history shows when the box
 * is cleared and hides while results are listed. The last test sets a build brand and checks that
 * the contact button shows a dialog until the service version has been fetched, then starts
 * ChatActivity.
 */
package com.brarolia.ysfzdp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;
import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.utils.SpUtils;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search from the shop tab's search box, with its history. */
public class SearchTest extends AppTestCase {
    /**
     * Both set by openSearch; every other helper here reads them, so openSearch must run first.
     */
    SearchActivity search;
    EditText input;

    private void openSearch() {
        openSearch(login("shop1", "123456"));
    }

    private void openSearch(MainActivity main) {
        click(main.findViewById(R.id.search_ll));
        search = next(main);
        input = search.findViewById(R.id.tv_shop__search);
    }

    private void searchFor(String keyword) {
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // idle lets the search request be sent before the caller waits on results or counts
        // backend calls.
        idle();
    }

    private void waitForResults(int size) {
        // Waits for the exact result count with the spinner stopped, so a page still loading does
        // not pass.
        waitFor(() -> search.trendList != null && search.trendList.size() == size && !search.recyclerView.isRefreshing());
    }

    private List<String> tags() {
        TagContainerLayout tags = search.tagLayout;
        List<String> texts = new ArrayList<>();
        // Each chip is read as a TextView in child order, the order in which the history is shown.
        for (int i = 0; i < tags.getChildCount(); i++) texts.add(((TextView) tags.getChildAt(i)).getText().toString());
        return texts;
    }

    private View history() {
        return search.findViewById(R.id.ll_search_history);
    }

    @Test
    public void keywordListsPagedMatchesAndIsKeptInHistory() {
        openSearch();
        searchFor("潮流");
        // The first page holds 10 matches; a scroll to the end loads the last 2, for 12.
        waitForResults(10);
        assertTrue(backend.calls().stream().anyMatch(c -> c.startsWith("/api/trends") && c.contains("content=潮流")));
        search.recyclerView.getRecyclerView().scrollBy(0, 100000);
        waitForResults(12);

        // Clearing the box empties it, hides the results and shows the history with the keyword
        // just searched.
        click(search.findViewById(R.id.iv_search_clear));
        assertEquals("", input.getText().toString());
        assertEquals(View.VISIBLE, history().getVisibility());
        assertEquals(View.GONE, search.recyclerView.getVisibility());
        assertEquals(List.of("潮流"), tags());

        // Tapping a chip puts its text back in the box, hides the history and searches again from
        // page 1, so 10 results.
        search.tagLayout.getChildAt(0).performClick();
        idle();
        assertEquals("潮流", input.getText().toString());
        assertEquals(View.GONE, history().getVisibility());
        waitForResults(10);
    }

    @Test
    public void historyKeepsEachKeywordOnceNewestFirstUntilTrashed() {
        openSearch();
        assertEquals(View.GONE, history().getVisibility());
        searchFor("潮流");
        waitForResults(10);
        idle();
        searchFor("卫衣");
        waitForResults(8);
        idle();
        searchFor("潮流");
        waitForResults(10);
        click(search.findViewById(R.id.iv_search_clear));
        // Searching the first keyword again moves it to the front instead of adding a second chip:
        // newest first, each keyword once.
        assertEquals(List.of("潮流", "卫衣"), tags());

        // Trash empties the history and hides it; clearing the box afterwards keeps it hidden
        // because nothing is stored.
        click(search.findViewById(R.id.iv_search_trash));
        assertEquals(View.GONE, history().getVisibility());
        click(search.findViewById(R.id.iv_search_clear));
        assertEquals(View.GONE, history().getVisibility());
    }

    @Test
    public void emptyInputOnlyToasts() {
        openSearch();
        int calls = backend.calls().size();
        // An empty keyword only shows the toast; the backend call count is unchanged.
        searchFor("");
        assertEquals("请输入关键词", ShadowToast.getTextOfLatestToast());
        assertEquals(calls, backend.calls().size());
    }

    @Test
    public void noMatchShowsEmptyViewThatReloads() {
        openSearch();
        // No matches shows the no_search empty view; tapping it sends exactly one more request.
        searchFor("没有这个词");
        TextView empty = search.findViewById(R.id.public_empty_view);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(search.getString(R.string.no_search), empty.getText().toString());
        int calls = backend.calls().size();
        click(empty);
        waitFor(() -> backend.calls().size() == calls + 1);
    }

    @Test
    public void contactOnVivoOpensChatOnlyForTheServiceVersion() {
        MainActivity main = login("shop2", "123456");
        openSearch(main);
        searchFor("潮流");
        waitForResults(10);
        // The brand is set after the results load, so only the contact taps below see it.
        ShadowBuild.setBrand("vivo");
        click(search.recyclerView.getRecyclerView().getChildAt(0).findViewById(R.id.contact_tv));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.tab_mine).performClick();
        // The mine tab's service entry fetches the config that stores VERSION_SERVICE; the wait
        // holds until that value is written.
        click(main.findViewById(R.id.mine_kefu));
        waitFor(() -> "1.0".equals(SpUtils.get("VERSION_SERVICE", "")));
        // With the version stored, the same contact tap starts ChatActivity for the poster 10001
        // instead of showing the dialog.
        click(search.recyclerView.getRecyclerView().getChildAt(0).findViewById(R.id.contact_tv));
        Intent chat = org.robolectric.Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("10001", chat.getStringExtra("userId"));
    }
}
