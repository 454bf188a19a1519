/*
 * Settings screen with a back arrow and two rows that open PushSettingActivity and
 * ChangeAccountActivity.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.ui.base.BaseActivity;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;
import com.brarolia.ysfzdp.utils.ActivityHelper;
import com.brarolia.ysfzdp.utils.ClickUtils;

/**
 * 设置：推送通知设置、切换账号
 */
public class SettingActivity extends BaseActivity {
    PublicTitle titleBar;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        titleBar.setTitleTv("设置");
    }

    @Override
    public void initData() {
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        // Both rows are looked up straight from the layout and routed by view id in onViewClick.
        ClickUtils.setOnClick(findViewById(R.id.push_setting_tv), this);
        ClickUtils.setOnClick(findViewById(R.id.change_account_tv), this);
    }

    @Override
    public void onViewClick(View view, Object extra) {
        // Dispatch is by resource id; a click on any other view does nothing.
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.push_setting_tv) {
            ActivityHelper.startActivity(this, PushSettingActivity.class, false);
        } else if (id == R.id.change_account_tv) {
            ActivityHelper.startActivity(this, ChangeAccountActivity.class, false);
        }
    }
}
