package com.brarolia.ysfzdp.ui.base;

import com.brarolia.ysfzdp.presenter.RequestView;

/**
 * 带请求回调的页面基类
 */
public abstract class BaseMVPActivity extends BaseActivity implements RequestView {
}
