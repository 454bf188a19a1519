/*
 * Checks that both fields are filled in, sends them through LoginPresenter, and shows a loading
 * indicator between start and end. On success it stores the user, posts event 14, opens
 * MainActivity and shows a toast.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.bean.UserInfo;
import com.brarolia.ysfzdp.presenter.LoginPresenter;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.ui.base.BaseMVPActivity;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;
import com.brarolia.ysfzdp.utils.ActivityHelper;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号密码登录，也用于添加账号；登录后保存用户并进入首页
 */
public class LoginActivity extends BaseMVPActivity {
    PublicTitle titleBar;
    EditText accountEdit, passwordEdit;
    TextView loginTv;
    LoginPresenter presenter;
    /**
     * Handed to the presenter and passed back in every callback.
     */
    String loginTag = "login";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        accountEdit = findViewById(R.id.account_et);
        passwordEdit = findViewById(R.id.password_et);
        loginTv = findViewById(R.id.login_tv);
        titleBar.setTitleTv("登录");
    }

    @Override
    public void initData() {
        // The presenter is created with this activity as its RequestView, so the callbacks below
        // receive its results.
        presenter = new LoginPresenter(loginTag, this);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(loginTv, this);
    }

    @Override
    public void onViewClick(View view, Object extra) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.login_tv) {
            // Input is trimmed, so text made only of spaces counts as empty and is rejected before
            // any request is sent.
            String account = accountEdit.getText().toString().trim();
            String password = passwordEdit.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                ToastUtils.show("请输入账号");
                return;
            }
            if (TextUtils.isEmpty(password)) {
                ToastUtils.show("请输入密码");
                return;
            }
            // The keys account and password become the POST body sent to api/login.
            Map<String, String> params = new HashMap<>();
            params.put("account", account);
            params.put("password", password);
            presenter.login(params);
        }
    }

    @Override
    public void onRequestStart(String tag) {
        showLoading(R.string.loading_hint, false);
    }

    @Override
    public void onRequestError(String tag, String code, String errorMsg) {
        // errorMsg is either the server's msg or the generic network text for code -1.
        ToastUtils.show(errorMsg);
    }

    @Override
    public void onRequestEnd(String tag) {
        // Runs after both success and error, so the loading indicator is always hidden.
        hideLoading();
    }

    @Override
    public void onRequestSuccess(String tag, Object result) {
        // LoginPresenter's parser returns a UserInfo, and it is the only presenter bound to this
        // view.
        UserInfo userInfo = (UserInfo) result;
        // The user must be stored before MainActivity starts, because MainActivity.initView sends
        // the user back to login when getUserInfo is null.
        AMTApplication.saveLogin(userInfo);
        // Event 14 is posted with an empty string argument to any registered subscribers.
        RxBus.getDefault().post(14, "");
        ActivityHelper.startActivity(this, MainActivity.class, true);
        ToastUtils.showIcon("登录成功", R.mipmap.login_success_icon, 34);
    }
}
