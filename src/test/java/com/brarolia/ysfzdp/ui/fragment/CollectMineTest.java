/*
 * Covers the favourites tab, CollectFragment at fragment index 1, and the mine tab, MineFragment
 * at index 2. Favourites are grouped by the day part of create_time into the fragment's dateKeys
 * and groupedItems, newest day first with undated items ahead, and both fragments give the same
 * order from groupByDate. tapImageWhileRefreshing points the base URL at a local socket that is
 * never read from, starts a refresh and checks that an image tap meanwhile opens nothing. Other
 * tests read fragment fields, the clipboard, toasts and dialogs, and count backend calls to check
 * that failed or empty loads are not retried.
 */
package com.brarolia.ysfzdp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SharedElementCallback;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.bean.Trend;
import com.brarolia.ysfzdp.ui.activity.ApplyGoodsActivity;
import com.brarolia.ysfzdp.ui.activity.MainActivity;
import com.brarolia.ysfzdp.ui.activity.SettingActivity;
import com.brarolia.ysfzdp.ui.activity.TouchImageViewActivity;
import com.brarolia.ysfzdp.utils.SpUtils;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The favourites tab and the mine tab. */
public class CollectMineTest extends AppTestCase {
    MainActivity main;

    /**
     * Reads a main-screen fragment by index: 0 shop, 1 favourites, 2 mine. The cast is unchecked,
     * so a wrong index only fails where the result is used as the wrong type.
     */
    private <T> T tab(int index) {
        @SuppressWarnings("unchecked")
        T fragment = (T) main.getSupportFragmentManager().getFragments().get(index);
        return fragment;
    }

    /**
     * Text of the first item on the primary clip, which is what the copy actions below put there.
     */
    private String clip() {
        return ((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
    }

    /** Refreshes against a server that never answers and taps an image meanwhile: nothing opens. */
    private void tapImageWhileRefreshing(Runnable refresh, RecyclerView list) throws IOException {
        // Port 0 takes any free port; connections wait in the backlog but nothing reads them, so
        // the refresh stays pending until the try block closes the socket.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            SpUtils.put("KEY_BASE_URL", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            refresh.run();
            list.scrollToPosition(1);
            idle();
            // Tapping an image while the refresh is pending must start no activity.
            click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_detail_iv));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void favouritesAreGroupedByDayNewestFirstAndFollowChanges() throws Exception {
        main = login("shop2", "123456");
        CollectFragment favourites = tab(1);
        // shop2 starts with two favourites, both on the same fixture day; the first row of that
        // group is trend 24.
        waitFor(() -> favourites.trends.size() == 2);
        List<String> days = field(favourites, "dateKeys");
        assertEquals(List.of("2026-03-06"), days);
        List<List<Trend>> groups = field(favourites, "groupedItems");
        assertEquals("24", groups.get(0).get(0).getId());

        ShopTrendContainerFragment shop = tab(0);
        waitFor(() -> shop.getChildFragmentManager().getFragments().size() > 0
                && ((ShopTrendFragment) shop.getChildFragmentManager().getFragments().get(0)).trends != null);
        ShopTrendFragment women = (ShopTrendFragment) shop.getChildFragmentManager().getFragments().get(0);
        idle();
        // Favouriting the first trend of the shop tab's first class adds a third favourite, and
        // today becomes the newest key ahead of the fixture day.
        click(women.recyclerView.getChildAt(0).findViewById(R.id.collect_tv));
        waitFor(() -> favourites.trends.size() == 3);
        assertEquals(List.of(LocalDate.now().toString(), "2026-03-06"), field(favourites, "dateKeys"));

        // the image of trend 5 (second day, second row), back from its third image
        favourites.recyclerView.scrollToPosition(4);
        idle();
        click(favourites.recyclerView.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.item_detail_iv));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("5", ((Trend) intent.getSerializableExtra("trend")).getId());
        TouchImageViewActivity viewer = start(intent);
        ((ViewPager) viewer.findViewById(R.id.image_vp)).setCurrentItem(2);
        viewer.onBackPressed();
        // Re-entering with the viewer's result makes the exit transition map only the shared
        // element named by the third entry, index 2, of the images extra split on "|".
        main.onActivityReenter(Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
        Map<String, View> shared = new HashMap<>();
        SharedElementCallback exit = ReflectionHelpers.getField(main, "mExitTransitionListener");
        exit.onMapSharedElements(new ArrayList<>(), shared);
        assertEquals(Set.of(intent.getStringExtra("images").split("\\|")[2]), shared.keySet());
        tapImageWhileRefreshing(favourites::onRefresh, favourites.recyclerView);
    }

    @Test
    public void noFavouritesShowsEmptyViewAndAFailedLoadDoesNotRepeat() throws Exception {
        main = login("shop1", "123456");
        CollectFragment favourites = tab(1);
        // shop1 has no favourites, so the empty container shows with the no_collect text.
        waitFor(() -> favourites.emptyContainer.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_collect), favourites.emptyView.getText().toString());
        // From here favourites requests fail; a tap on the empty view retries once, and after that
        // failure no further request follows.
        AtomicInteger failed = dropConnections("/api/favorites");
        click(favourites.emptyView);
        waitFor(() -> failed.get() > 0 && !favourites.swipeRefresh.isRefreshing());
        int attempts = failed.get();
        assertQuiet(() -> failed.get() == attempts);
    }

    @Test
    public void groupingPutsUndatedFirstThenNewestDay() throws Exception {
        List<Trend> trends = new ArrayList<>();
        // Two times on one day at different hours, one empty time and one later day, in mixed
        // order.
        for (String time : Arrays.asList("2026-03-01 08:00:00", "", "2026-03-07 09:00:00", "2026-03-01 20:00:00")) {
            Trend trend = new Trend();
            // create_time is written directly through reflection so each item gets exactly the
            // time text listed above.
            Field field = Trend.class.getDeclaredField("create_time");
            field.setAccessible(true);
            field.set(trend, time);
            trends.add(trend);
        }
        Map<String, List<Trend>> groups = new CollectFragment().groupByDate(trends);
        // The empty time goes under noTime first, then the later day, then the earlier day holding
        // both of its items.
        assertEquals(List.of("noTime", "2026-03-07", "2026-03-01"), new ArrayList<>(groups.keySet()));
        assertEquals(2, groups.get("2026-03-01").size());
        // MineFragment groups the same list into the same keys in the same order.
        assertEquals(new ArrayList<>(groups.keySet()), new ArrayList<>(new MineFragment().groupByDate(trends).keySet()));
    }

    @Test
    public void mineTabShowsUserOwnTrendsAndEntries() throws Exception {
        main = login("shop1", "123456");
        MineFragment mine = tab(2);
        // The initial head drawable is kept so the wait below can see it replaced once the avatar
        // has loaded.
        Drawable initial = mine.headImage.getDrawable();
        click(main.findViewById(R.id.tab_mine));
        assertEquals("潮流女装店", mine.nameText.getText().toString());
        assertEquals("账号: 10001", mine.accountText.getText().toString());
        waitFor(() -> mine.headImage.getDrawable() != initial);
        waitFor(() -> mine.trendList.size() == 10 && !mine.swipeRefresh.isRefreshing());
        // On the mine tab the user's own trends hide the favourite button.
        assertTrue(mine.seeRecycler.getChildAt(1).findViewById(R.id.collect_tv).getVisibility() == View.GONE);
        mine.seeRecycler.scrollBy(0, 100000);
        // The first page holds 10 own trends; a scroll to the end loads 2 more for 12.
        waitFor(() -> mine.trendList.size() == 12);

        // The copy button copies the merchant id 10001 and toasts; a long press on the name copies
        // the name instead.
        click(mine.copyButton);
        assertEquals("10001", clip());
        assertEquals("商家ID已复制", ShadowToast.getTextOfLatestToast());
        mine.nameText.performLongClick();
        assertEquals("潮流女装店", clip());

        click(mine.kefuText);
        Dialog service = ShadowDialog.getLatestDialog();
        // The service dialog's text is filled in after a request, so the test waits for it before
        // dismissing.
        waitFor(() -> "微信: kefu_wx001".equals(((TextView) service.findViewById(R.id.wx_tv)).getText().toString()));
        service.dismiss();
        // The join and settings entries start ApplyGoodsActivity and SettingActivity.
        click(mine.ruzhuText);
        assertEquals(ApplyGoodsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(mine.settingText);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        tapImageWhileRefreshing(mine::onRefresh, mine.seeRecycler);
    }

    @Test
    public void noOwnTrendsShowsEmptyViewOnce() {
        // shop4 has no own trends: the empty view shows with the no_see text.
        main = login("shop4", "123456");
        MineFragment mine = tab(2);
        click(main.findViewById(R.id.tab_mine));
        waitFor(() -> mine.emptyContainer.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.no_see), mine.emptyView.getText().toString());
        // The empty result is not retried: the own-trends endpoint stays at exactly one call.
        assertQuiet(() -> backend.calls().stream().filter(c -> c.startsWith("/api/trends/mine")).count() == 1);
    }
}
