/*
 * Covers the shop tab: ShopTrendContainerFragment turns the class list into four tabs, each backed
 * by a ShopTrendFragment child that carries a goodId argument and pages its own trend list.
 * openShop logs in, waits for the four tabs and for the first class's first page of 10. page waits
 * until the child for a goodId exists, and loaded waits on a trend count with the swipe spinner
 * stopped. The tests cover tab highlighting, paging limits, failed pages not repeating, favourite
 * toggling feeding the favourites tab, the contact dialog or chat depending on channel and fetched
 * config, and the image viewer's index round trip.
 */
package com.brarolia.ysfzdp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.ui.activity.ChatActivity;
import com.brarolia.ysfzdp.ui.activity.MainActivity;
import com.brarolia.ysfzdp.ui.activity.TouchImageViewActivity;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop tab's classes and trend lists, favourites, contact and the image viewer. */
public class ShopTrendTest extends AppTestCase {
    /**
     * Set by openShop; the helpers below read both, so openShop must run first.
     */
    MainActivity main;
    ShopTrendContainerFragment shop;

    private ShopTrendFragment openShop(String account) {
        main = login(account, "123456");
        shop = (ShopTrendContainerFragment) main.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> shop.tabViews.size() == 4);
        // goodId "1" is the first class; its first page holds 10 trends.
        return loaded(page("1"), 10);
    }

    private ShopTrendFragment page(String goodId) {
        waitFor(() -> find(goodId) != null);
        return find(goodId);
    }

    private ShopTrendFragment find(String goodId) {
        for (Fragment f : shop.getChildFragmentManager().getFragments()) {
            // Children are matched by their goodId argument; null until the child for that class
            // has been added.
            if (goodId.equals(f.getArguments().getString("goodId"))) return (ShopTrendFragment) f;
        }
        return null;
    }

    private ShopTrendFragment loaded(ShopTrendFragment page, int size) {
        waitFor(() -> page.trends != null && page.trends.size() == size && !refreshing(page));
        return page;
    }

    private static boolean refreshing(ShopTrendFragment page) {
        // Reads the spinner from the fragment's own view, so the fragment must already have one.
        return ((SwipeRefreshLayout) page.getView().findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    private void scrollToEnd(ShopTrendFragment page) {
        page.recyclerView.scrollBy(0, 100000);
        idle();
    }

    private boolean highlighted(int tab) {
        // A tab counts as selected when its title text has the color_ffffff color.
        return ((TextView) shop.tabViews.get(tab).findViewById(R.id.title_tv)).getCurrentTextColor()
                == main.getResources().getColor(R.color.color_ffffff);
    }

    @Test
    public void classesBecomeTabsWithPagedLists() {
        ShopTrendFragment women = openShop("shop1");
        assertTrue(highlighted(0));
        // The second class, goodId "2", was given position 1.
        assertEquals(1, page("2").getArguments().getInt("position"));
        // Clicking the tab's parent switches the pager and the highlight; moving the pager
        // directly moves the highlight back as well.
        click((View) shop.tabViews.get(1).getParent());
        assertEquals(1, shop.viewPager.getCurrentItem());
        assertTrue(highlighted(1) && !highlighted(0));
        shop.viewPager.setCurrentItem(0);
        assertTrue(highlighted(0) && !highlighted(1));

        scrollToEnd(women);
        // A load-more brings 20; refresh then goes back to page 1 with 10 items.
        loaded(women, 20);
        women.onRefresh();
        loaded(women, 10);
        assertEquals(1, women.page);

        shop.viewPager.setCurrentItem(3);
        ShopTrendFragment digital = page("4");
        // Class 4 has no trends, so the empty scroll view replaces the list; a tap sends exactly
        // one request and nothing follows it.
        waitFor(() -> digital.emptyScrollView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, digital.recyclerView.getVisibility());
        int asked = backend.calls().size();
        click(digital.emptyView);
        waitFor(() -> backend.calls().size() == asked + 1 && !refreshing(digital));
        assertQuiet(() -> backend.calls().size() == asked + 1);

        // a view made again for the same container holds only its own tabs
        main.getSupportFragmentManager().beginTransaction().detach(shop).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(shop).commitNow();
        assertEquals(4, shop.tabViews.size());
    }

    @Test
    public void pagingStopsAtAShortPageAndStepsBackOnAnEmptyOne() {
        ShopTrendFragment women = openShop("shop1");
        scrollToEnd(women);
        loaded(women, 20);
        scrollToEnd(women);
        // 10 + 10 + 3 = 23; the short page shows the no-more footer at position 23, the row after
        // the last trend.
        loaded(women, 23);
        women.recyclerView.scrollToPosition(23);
        idle();
        assertEquals("没有更多了", ((TextView) women.recyclerView.findViewById(R.id.footer_tv)).getText().toString());
        women.recyclerView.scrollBy(0, -300);
        // Scrolling away and back to the end still asks for page 4, which is empty, so the page
        // steps back to 3 and the 23 trends stay.
        scrollToEnd(women);
        waitFor(() -> backend.calls().stream().anyMatch(c -> c.contains("page=4")));
        waitFor(() -> women.page == 3 && !refreshing(women));
        assertEquals(23, women.trends.size());
    }

    @Test
    public void failedPagesDoNotRepeat() throws Exception {
        ShopTrendFragment women = openShop("shop1");
        // From here trend list requests fail; the failed load-more keeps the page and the 10
        // trends, and a second scroll leaves the page unchanged.
        AtomicInteger failed = dropConnections("/api/trends ");
        scrollToEnd(women);
        waitFor(() -> "网络异常，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        int page = women.page;
        scrollToEnd(women);
        assertEquals(page, women.page);
        assertEquals(10, women.trends.size());

        // A failed refresh shows the empty view, and the failure count stays still afterwards, so
        // it is not retried.
        women.onRefresh();
        waitFor(() -> women.emptyScrollView.getVisibility() == View.VISIBLE);
        int attempts = failed.get();
        assertQuiet(() -> failed.get() == attempts);
    }

    @Test
    public void favouriteToggleFlipsMarkAndRefreshesFavourites() {
        ShopTrendFragment women = openShop("shop1");
        Trend first = women.trends.get(0);
        TextView collect = women.recyclerView.getChildAt(0).findViewById(R.id.collect_tv);
        click(collect);
        // The toggle sets is_favorites on the trend object itself, relabels the button, and
        // reloads the favourites tab, which then holds only this trend.
        waitFor(() -> first.getIs_favorites() == 1);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已收藏", collect.getText().toString());
        CollectFragment favourites = (CollectFragment) main.getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> favourites.trends.size() == 1 && favourites.trends.get(0).getId().equals(first.getId()));

        // A second tap clears the mark again with its own toast.
        click(collect);
        waitFor(() -> first.getIs_favorites() == 0);
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactShowsPosterOrOpensChatOnGatedChannels() {
        ShopTrendFragment women = openShop("shop1");
        // By default the contact button shows a dialog with the poster's contact line.
        click(women.recyclerView.getChildAt(0).findViewById(R.id.contact_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("微信: ajie_wx", ((TextView) dialog.findViewById(R.id.wx_tv)).getText().toString());
        dialog.dismiss();

        // the service config (SPECIAL_ID_NUM 10001) is fetched by the mine tab's service entry
        main.findViewById(R.id.tab_mine).performClick();
        click(main.findViewById(R.id.mine_kefu));
        waitFor(() -> backend.calls().stream().anyMatch(c -> c.startsWith("/api/config")));
        waitFor(() -> "10001".equals(com.brarolia.ysfzdp.utils.SpUtils.get("SPECIAL_ID_NUM", "")));
        ShadowDialog.getLatestDialog().dismiss();
        // Setting the CHANNEL meta-data after the config is stored makes the next contact tap
        // start ChatActivity with the poster's user id instead of the dialog.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName())
                .applicationInfo.metaData.putString("CHANNEL", "oppo");
        click(women.recyclerView.getChildAt(0).findViewById(R.id.contact_tv));
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(women.trends.get(0).getUser_id(), chat.getStringExtra("userId"));
    }

    @Test
    public void imageOpensViewerAndItsIndexComesBack() {
        ShopTrendFragment women = openShop("shop1");
        // The second image of the first row is tapped, so position 1 is passed along with the
        // row's full dynamic_img string.
        View image = ((android.view.ViewGroup) women.recyclerView.getChildAt(0).findViewById(R.id.images_ll)).getChildAt(1);
        click(image);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("position", -1));
        assertEquals(women.trends.get(0).getDynamic_img(), intent.getStringExtra("images"));
        TouchImageViewActivity viewer = start(intent);
        // The viewer shows a 1-based counter over three images: position 1 reads 2/3.
        assertEquals("2/3", ((TextView) viewer.findViewById(R.id.index_tv)).getText().toString());
        viewer.onBackPressed();
        Intent result = shadowOf(viewer).getResultIntent();
        // Back returns the current index in the result, and re-entering hands it to the fragment,
        // which keeps it in reenterBundle.
        assertEquals(1, result.getIntExtra("index", -1));
        main.onActivityReenter(android.app.Activity.RESULT_OK, result);
        assertEquals(1, ((Bundle) field(women, "reenterBundle")).getInt("index"));
    }
}
