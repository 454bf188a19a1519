/*
 * Covers two screens. ChatActivity stores each sent message in ChatDao under the userId extra and
 * lists the stored thread again when started with the same intent. PushSettingActivity sets its
 * label from whether notifications are enabled and opens system settings on a tap. The push test
 * reaches that screen from the settings page, then builds it with a Robolectric controller so it
 * can be paused and resumed while notification permission is changed underneath it.
 */
package com.brarolia.ysfzdp.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.ysfzdp.AppTestCase;
import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.db.dao.ChatDao;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The local chat with a poster, and the push settings screen. */
public class ChatPushTest extends AppTestCase {

    @Test
    public void chatStoresAndShowsSentMessages() {
        MainActivity main = login("shop1", "123456");
        // The thread is keyed by the userId extra; the same intent is started again below so the
        // second screen reads the same stored thread.
        Intent intent = new Intent(main, ChatActivity.class).putExtra("name", "阿杰潮牌").putExtra("userId", "10003");
        ChatActivity chat = start(intent);
        EditText input = chat.findViewById(R.id.et);
        // Sending with an empty box only shows the input_keywords toast and stores nothing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(chat.getString(R.string.input_keywords), ShadowToast.getTextOfLatestToast());
        input.setText("你好，在吗");
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // A sent message clears the box and is stored only under the peer 10003, not under other
        // users.
        assertEquals("", input.getText().toString());
        assertEquals("你好，在吗", ChatDao.getInstance().query("10003").get(0).getContent());
        assertEquals(0, ChatDao.getInstance().query("10002").size());

        // A fresh screen for the same userId rebuilds its list from ChatDao, so the one stored
        // message is its one row.
        ChatActivity again = start(intent);
        RecyclerView list = again.findViewById(R.id.chat_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        assertEquals("你好，在吗", ((TextView) row.findViewById(R.id.content_tv)).getText().toString());
        // A message the user sent is laid out right to left.
        assertEquals(View.LAYOUT_DIRECTION_RTL, row.getLayoutDirection());
    }

    @Test
    public void pushLabelFollowsPermissionAndTapOpensSettings() {
        MainActivity main = login("shop1", "123456");
        SettingActivity setting = openSettings(main);
        click(setting.findViewById(R.id.push_setting_tv));
        // The started intent is captured and the screen is built from it by hand so its lifecycle
        // can be driven step by step.
        Intent open = shadowOf(setting).getNextStartedActivity();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are turned off before setup, so the first label read is the off state.
        shadowOf(notifications).setNotificationsEnabled(false);
        ActivityController<PushSettingActivity> controller = Robolectric.buildActivity(PushSettingActivity.class, open).setup();
        TextView status = controller.get().findViewById(R.id.kg_iv);
        assertEquals("去开启", status.getText().toString());
        shadowOf(notifications).setNotificationsEnabled(true);
        // The label is read again on resume, so a pause and resume picks up the re-enabled
        // permission.
        controller.pause().resume();
        assertEquals("已开启", status.getText().toString());

        // With no resolve check active, a tap starts the app notification settings action carrying
        // this package in the package extra.
        click(status);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(main.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        // Registers only the application-details action for this package as resolvable.
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", main.getPackageName(), null));
        ResolveInfo detailsScreen = new ResolveInfo();
        detailsScreen.activityInfo = new ActivityInfo();
        detailsScreen.activityInfo.packageName = "com.android.settings";
        detailsScreen.activityInfo.name = "AppDetails";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(details, detailsScreen);
        // Once Robolectric checks that started intents resolve, the notification settings action
        // has no target, and the same tap ends in the application-details action instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(status);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());
        // The controller-built screen is torn down by hand, since it was not started through the
        // shared helpers.
        controller.pause().stop().destroy();
    }
}
