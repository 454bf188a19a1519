/*
 * Runs the app against the backend stub as a start command. It logs in as shop1 and waits until
 * the goods list has loaded and shop_rv shows rows. It then prints every visible, non-empty text
 * on the main screen in view-tree order.
 */
package com.brarolia.ysfzdp;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.ysfzdp.data.goods.GoodsClassManager;
import com.brarolia.ysfzdp.ui.activity.MainActivity;
import org.junit.Test;

/**
 * The README's start command (not part of the test run): launches the app against the backend
 * stand-in, logs in as shop1 through the login screen and prints the texts the main screen shows.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        System.out.println("backend stand-in at " + backend.baseUrl());
        MainActivity main = login("shop1", "123456");
        waitFor(() -> !GoodsClassManager.getInstance().getGoodsList().isEmpty());
        waitFor(() -> main.findViewById(R.id.shop_rv) != null
                && ((ViewGroup) main.findViewById(R.id.shop_rv)).getChildCount() > 0);
        System.out.println("== main screen ==");
        print(main.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Skips views that are hidden or lie wholly outside the window, together with their
        // subtrees.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        // A TextView with empty text prints nothing and has no children to visit.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
