/*
 * Shows whether this app may post notifications and sends the user to the system settings screen
 * to change that. Every onResume asks NotificationManagerCompat for the current state and rewrites
 * the status and hint texts and colours, so coming back from settings shows the new value. Tapping
 * the status text opens the app's notification settings, falling back to the app details page if
 * that launch throws. The title's left icon closes the screen.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.ui.base.BaseActivity;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;

public class PushSettingActivity extends BaseActivity {
    /**
     * Set in initView; initListener and onResume use these views, so they must not run before it.
     */
    PublicTitle title;
    TextView statusTv, hintTv;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_push_setting;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void onViewClick(View view, Object obj) {
        // Only the title's left icon and statusTv (id kg_iv) are registered with this listener in
        // initListener.
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.kg_iv) {
            // Both the provider-style extras and the plain app_package/app_uid pair are filled, so
            // a settings screen reading either set of keys finds this package.
            try {
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());
                intent.putExtra("android.intent.extra.CHANNEL_ID", getApplicationInfo().uid);
                intent.putExtra("app_package", getPackageName());
                intent.putExtra("app_uid", getApplicationInfo().uid);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        }


    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(title.getLeftIv(), this);
        ClickUtils.setOnClick(statusTv, this);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        title = findViewById(R.id.public_title_fl);
        title.setTitleTv("推送通知设置");
        statusTv = findViewById(R.id.kg_iv);
        hintTv = findViewById(R.id.hint);





    }

    @Override
    public void initData() {

    }

    @Override
    protected void onResume() {

        // Checked again on each resume rather than once in initView, so the labels follow any
        // change made in settings.
        if (!isNotificationEnabled()) {
            statusTv.setText("去开启");
            hintTv.setText("你可能错过重要通知，点击开启消息通知");
            statusTv.setTextColor(getResources().getColor(R.color.color_3662ec));
            hintTv.setTextColor(getResources().getColor(R.color.color_f25a5a));
        }else {
            statusTv.setText("已开启");
            hintTv.setText("有重要资讯和互动消息时通知我");
            statusTv.setTextColor(getResources().getColor(R.color.color_9b9b9b));
            hintTv.setTextColor(getResources().getColor(R.color.color_9b9b9b));
        }

        super.onResume();
    }

    /**
     * True only when NotificationManagerCompat reports notifications enabled for this package.
     */
    private boolean isNotificationEnabled() {

        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            return true;
        } else {
            return false;
        }
    }
}
