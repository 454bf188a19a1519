/*
 * Lists the accounts stored in UserInfoDao and lets the user switch to one, add one through
 * LoginActivity, or delete one. Tapping a row stores selectedUser and marks it in the adapter. The
 * right title button writes that account's token under KEY_TOKEN and sends a login request with
 * its user_id through LoginPresenter. On success the returned UserInfo is saved and MainActivity
 * opens. Deleting stores clearUser and opens an ActionDialog tagged 146, which is the RxBus code
 * that clear subscribes to; clear removes the account and logs out if it was the current one.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.app.AMTApplication;
import com.brarolia.ysfzdp.bean.UserInfo;
import com.brarolia.ysfzdp.db.dao.UserInfoDao;
import com.brarolia.ysfzdp.presenter.LoginPresenter;
import com.brarolia.ysfzdp.view.adapter.AccountAdapter;
import com.brarolia.ysfzdp.view.dialog.ActionDialog;
import com.brarolia.ysfzdp.utils.ActivityHelper;
import com.brarolia.ysfzdp.utils.AppUtils;
import com.brarolia.ysfzdp.utils.ClickUtils;
import com.brarolia.ysfzdp.utils.ShadowUtils;
import com.brarolia.ysfzdp.utils.SpUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;
import com.brarolia.ysfzdp.rxbus.EventThread;
import com.brarolia.ysfzdp.rxbus.RxBus;
import com.brarolia.ysfzdp.rxbus.RxSubscribe;
import com.brarolia.ysfzdp.ui.base.BaseMVPActivity;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 切换账户
 */
public class ChangeAccountActivity extends BaseMVPActivity {

    PublicTitle titleBar;
    RelativeLayout addAccountLayout;
    RecyclerView accountList;
    AccountAdapter accountAdapter;
    List<UserInfo> accounts = new ArrayList<>();
    private UserInfo selectedUser;
    private UserInfo clearUser;
    LoginPresenter loginRequest;
    String loginTag = "login";

    private ActionDialog dialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_change_account;
    }

    @Override
    protected int getStatusBarColor() {
        return 0;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The adapter receives the logged-in user id; "0" is the default and is also the value
        // written back on logout.
        accountAdapter = new AccountAdapter(this, this, (String) SpUtils.get("KEY_LOGIN_USERID", "0"));
        titleBar = findViewById(R.id.public_title_fl);
        addAccountLayout = findViewById(R.id.add_account_rl);
        accountList = findViewById(R.id.account_rv);

        titleBar.setRightText(0, "确定");
        titleBar.getRightTv().setTextColor(getResources().getColor(R.color.color_ffffff));
        titleBar.getRightTv().setPadding(AppUtils.dp2px(16.0f), AppUtils.dp2px(8.0f), AppUtils.dp2px(16.0f), AppUtils.dp2px(8.0f));
        titleBar.setTitleTv("切换账号");
        titleBar.initStyle();
        ShadowUtils.setRoundBg(titleBar.getRightTv(), 0.0f, 0, 4, R.color.color_f44c4c);
        LinearLayoutManager manager = new LinearLayoutManager(this);

        accountList.setHasFixedSize(false);
        accountList.setLayoutManager(manager);
        accountList.setAdapter(accountAdapter);

    }

    @Override
    public void initData() {
        RxBus.getDefault().register(this);
        // Replaces the initial empty list with the DAO rows; clear later removes from this same
        // list before refreshing the adapter.
        accounts = UserInfoDao.getInstance().query();
        accountAdapter.setData(accounts);
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
        ClickUtils.setOnClick(titleBar.getRightTv(), this);
        ClickUtils.setOnClick(addAccountLayout, this);
    }

    @Override
    public void onViewClick(View view, Object extra) {
        int id = view.getId();
        if (id == R.id.public_title_left) {
            finish();
        } else if (id == R.id.public_title_right) {
            //切换账号
            if (selectedUser == null) {
                ToastUtils.show("请选择您要登录的账号");
                return;
            }
            // Compares against the stored current id so the user cannot log in again as the
            // account already in use.
            if (TextUtils.equals(selectedUser.getUserId(), (CharSequence) SpUtils.get("KEY_LOGIN_USERID", "0"))) {
                ToastUtils.show("当前账号已登录,请选择其他账号进行登录");
                return;
            }
            // The chosen account's token goes into KEY_TOKEN before the request is sent; if login
            // fails, onRequestError clears the login state and opens LoginActivity.
            SpUtils.put("KEY_TOKEN", selectedUser.getToken());
            loginRequest = new LoginPresenter(loginTag, this);
            Map<String, String> params = new HashMap<>();
            params.put("user_id", selectedUser.getUserId());
            loginRequest.login(params);
        } else if (id == R.id.add_account_rl) {
            //添加账号
            ActivityHelper.startActivity(this, LoginActivity.class,false);
        } else if (id == R.id.account_rl) {
            // extra is the UserInfo that came with the tapped row; the whole list is redrawn to
            // move the selection mark.
            selectedUser = (UserInfo) extra;
            accountAdapter.setSelectedId(selectedUser.getUserId());
            accountAdapter.notifyDataSetChanged();
        } else if (id == R.id.clear_account_tv) {
            // clear() reads this account when the dialog confirms with code 146. The account
            // picked for login stays as it is, so a cancelled delete leaves it in force.
            clearUser = (UserInfo) extra;
            showDialog(146, getString(R.string.clear_account_hint)
                    , getString(R.string.dialog_cancel), getString(R.string.clear_sure)
                    , "2");
        }
    }

    @Override
    public void onRequestStart(String tag) {

    }

    @Override
    public void onRequestError(String tag, String code, String errorMsg) {
        if (isFinishing()) {
            return;
        }
        // An error code of "-2" from any request, or any failure of the login request, logs the
        // user out: the login flag becomes false, the user info null and the user id "0", then
        // LoginActivity opens.
        if (TextUtils.equals("-2", code) || TextUtils.equals(loginTag, tag)) {
            SpUtils.put("KEY_IS_LOGIN", false);
            AMTApplication.setUserInfo(null);
            SpUtils.put("KEY_LOGIN_USERID", "0");
            ActivityHelper.startActivity(this, LoginActivity.class, true);
        }
    }

    @Override
    public void onRequestEnd(String tag) {

    }

    @Override
    public void onRequestSuccess(String tag, Object result) {
        if (isFinishing()) {
            return;
        }
        if (TextUtils.equals(loginTag, tag)) {
            // The result of the login tag is cast to UserInfo and saved before MainActivity opens.
            UserInfo userInfo = (UserInfo) result;
            AMTApplication.saveLogin(userInfo);
            ActivityHelper.startActivity(this, MainActivity.class, true);
            ToastUtils.showIcon("登录成功", R.mipmap.login_success_icon, 34);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.getDefault().unregister(this);
    }

    /**
     * Returns early while a dialog is still showing; otherwise it builds one with the given bus
     * tag and button texts, attaches extra, and shows it with style 0.
     */
    public void showDialog(int tag, String conent, String left, String right, Object extra) {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        dialog = new ActionDialog(this, tag, conent, left, right, true);
        dialog.setData(extra);
        dialog.setStyle(0);
        dialog.show();
    }

    /**
     * Runs on the main thread for bus code 146. It deletes the account from the DAO and from
     * accounts and shows a toast. If it was the current account, it logs out; otherwise it redraws
     * the rows. selectedUser is reset in both cases.
     */
    @RxSubscribe(code = 146, observeOnThread = EventThread.MAIN)
    public void clear(String conent) {
        // Depends on clearUser having been set when the clear button was tapped.
        UserInfoDao.getInstance().deleteByUserId(clearUser.getUserId());
        accounts.remove(clearUser);
        ToastUtils.showIcon("已删除", R.mipmap.login_success_icon, 34);
        // Deleting the logged-in account resets the same login keys as onRequestError, and also
        // empties the token and the application login state.
        if (TextUtils.equals(clearUser.getUserId(), (CharSequence) SpUtils.get("KEY_LOGIN_USERID", "0"))) {
            SpUtils.put("KEY_IS_LOGIN", false);
            SpUtils.put("KEY_TOKEN", "");
            AMTApplication.setUserInfo(null);
            SpUtils.put("KEY_LOGIN_USERID", "0");
            AMTApplication.setLoginState(false);
            // Posts codes 23 and 30 on RxBus with an empty payload before moving to LoginActivity.
            RxBus.getDefault().post(23, "");
            RxBus.getDefault().post(30, "");
            ActivityHelper.startActivity(this, LoginActivity.class, true);
            finish();
        } else {
            accountAdapter.notifyDataSetChanged();
        }
        // Forces a fresh pick before the next switch, since the deleted account may have been the
        // one selected.
        selectedUser = null;
    }
}
