/*
 * Base for activities: onCreate sets the layout, applies the status bar colour, then calls
 * initView, initData and initListener in that order, so views found in initView are ready for the
 * other two. Clicks bound through OnEmptyClickListener arrive at onViewClick. One lazily created
 * progress dialog is reused for every loading message.
 */
package com.brarolia.ysfzdp.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.listener.OnEmptyClickListener;
import com.brarolia.ysfzdp.utils.StatusBarUtils;
import com.brarolia.ysfzdp.utils.ToastUtils;

/**
 * 页面基类：依次 setContentView(getLayoutId())、initView、initData、initListener；点击统一到 onViewClick
 */
public abstract class BaseActivity extends AppCompatActivity implements OnEmptyClickListener {
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (getStatusBarColor() != 0) StatusBarUtils.setColor(this, getStatusBarColor());
        initView(savedInstanceState);
        initData();
        initListener();
    }

    protected abstract int getLayoutId();

    /**
     * 状态栏颜色资源，0 为不设置
     */
    protected int getStatusBarColor() {
        return R.color.color_1d2941;
    }

    public abstract void initView(Bundle savedInstanceState);

    public abstract void initData();

    public abstract void initListener();

    public abstract void onViewClick(View view, Object extra);

    @Override
    public void onClick(View view, Object extra) {
        onViewClick(view, extra);
    }

    public void showLoading(int msgRes, boolean cancelable) {
        // The dialog is built on first use and kept, so later calls reuse it and only replace the
        // message and the cancelable flag.
        if (loadingDialog == null) loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(msgRes));
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        // Does nothing when the dialog was never created or is already dismissed, so it can be
        // called after every request.
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void showMessage(String msg) {
        ToastUtils.show(msg);
    }
}
