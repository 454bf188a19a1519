/*
 * Checks app widgets and helpers under Robolectric through the AppTestCase helpers login, start
 * and waitFor. It covers how the swipe-refresh layout tells a sideways drag from a pull, the main
 * pager's disabled swiping, and banner image loading. It also covers the IP helpers of
 * MineFragment and the rule that each screen's dialog helper keeps at most one dialog open until
 * the user closes it.
 */
package com.brarolia.ysfzdp.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.ui.activity.ChatActivity;
import com.brarolia.ysfzdp.ui.activity.MainActivity;
import com.brarolia.ysfzdp.ui.activity.SearchActivity;
import com.brarolia.ysfzdp.ui.widget.MySwipeRefresh;
import com.brarolia.ysfzdp.ui.widget.NoScrollViewPager;
import com.brarolia.ysfzdp.ui.widget.ViewPagerLoad;
import java.net.InetAddress;
import java.net.NetworkInterface;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Widgets, network helpers and the one-dialog-at-a-time helpers. */
public class WidgetsTest extends AppTestCase {

    /**
     * Builds a touch event at (x, y) with zero down time, zero event time and no meta state; every
     * call obtains a new event.
     */
    private static MotionEvent event(int action, float x, float y) {
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    @Test
    public void sidewaysDragsGoToChildrenAndDisabledPagerIgnoresSwipes() {
        MainActivity main = login("shop1", "123456");
        MySwipeRefresh refresh = main.findViewById(R.id.myswiperefresh);
        waitFor(() -> !refresh.isRefreshing());
        // A fresh ACTION_DOWN starts each gesture, so the moves after it are judged against the
        // point (100, 100).
        refresh.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A move of 200 sideways and 10 down is mostly horizontal, so the refresh layout leaves it
        // to its children; the test expects the long vertical move that follows in the same
        // gesture to be left to them as well.
        assertFalse(refresh.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 110)));
        assertFalse(refresh.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 300, 400)));
        refresh.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // After a new down, a move of 5 sideways and 300 down is mostly vertical, so the layout
        // intercepts it as a pull.
        assertTrue(refresh.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 105, 400)));

        NoScrollViewPager pager = main.findViewById(R.id.main_vp);
        // The main pager starts with swiping off: it neither intercepts nor consumes touches until
        // setNoScroll(false) is called.
        assertFalse(pager.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        assertFalse(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
        pager.setNoScroll(false);
        assertTrue(pager.onTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100)));
    }

    @Test
    public void bannerImagesGoThroughTheAppImageLoader() {
        ImageView image = new ImageView(org.robolectric.RuntimeEnvironment.getApplication());
        // A resource id is shown at once from that resource; a path string loads later, so the
        // test polls until the drawable no longer comes from no_data.
        new ViewPagerLoad().displayImage(image.getContext(), R.mipmap.no_data, image);
        assertEquals(R.mipmap.no_data, shadowOf(image.getDrawable()).getCreatedFromResId());
        new ViewPagerLoad().displayImage(image.getContext(), "images/banner.png", image);
        waitFor(() -> shadowOf(image.getDrawable()).getCreatedFromResId() != R.mipmap.no_data);
    }

    @Test
    public void networkHelpers() throws Exception {
        assertEquals("192.168.0.1", MineFragment.intToIp(0x0100A8C0));
        String ip = new MineFragment().getLocalIp();
        // The test accepts null from getLocalIp; when an address is returned, it must not be
        // loopback, must belong to a local interface and must be four bytes long (IPv4).
        if (ip != null) {
            InetAddress address = InetAddress.getByName(ip);
            assertFalse(address.isLoopbackAddress());
            assertNotEquals(null, NetworkInterface.getByInetAddress(address));
            assertEquals(4, address.getAddress().length);
        }
    }

    @Test
    public void dialogHelpersShowOneDialogAtATime() {
        MainActivity main = login("shop1", "123456");
        // The main activity's fragment manager holds the shop page first and the favourites page
        // second; the shop's own pages are added later, hence the wait before reading them.
        ShopTrendContainerFragment shop = (ShopTrendContainerFragment) main.getSupportFragmentManager().getFragments().get(0);
        CollectFragment favourites = (CollectFragment) main.getSupportFragmentManager().getFragments().get(1);
        waitFor(() -> !shop.getChildFragmentManager().getFragments().isEmpty());
        ShopTrendFragment page = (ShopTrendFragment) shop.getChildFragmentManager().getFragments().get(0);
        SearchActivity search = start(new Intent(main, SearchActivity.class));
        ChatActivity chat = start(new Intent(main, ChatActivity.class).putExtra("userId", "10003"));
        Runnable[] helpers = {
            () -> shop.showPopup(1, "a", "b", "c", null, false),
            () -> favourites.showPopup(1, "a", "b", "c", null, false, 0),
            () -> page.showActionDialog(1, "a", "b", "c", null, false, 0),
            () -> search.showActionDialog(1, "a", "b", "c", null, false, 0),
            () -> chat.showDialog(1, "a", "b", "c", null),
        };
        // ShadowDialog keeps every dialog shown so far, so each helper is measured against its own
        // starting count. Two calls in a row add only one dialog, and clicking the left button
        // lets the next call add a second. Dismissing that dialog leaves nothing open for the next
        // helper.
        for (Runnable helper : helpers) {
            int shown = ShadowDialog.getShownDialogs().size();
            helper.run();
            helper.run();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_left_tv).performClick();
            helper.run();
            assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }
}
