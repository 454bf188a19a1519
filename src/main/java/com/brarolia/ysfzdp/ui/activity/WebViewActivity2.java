/*
 * Shows a title and a static HTML page chosen by the integer extra "type". Only type 4 fills them,
 * loading the application agreement title and HTML from string resources. Any other value, or a
 * missing extra (read as 0), leaves the title and page empty. The title's back icon closes the
 * activity.
 */
package com.brarolia.ysfzdp.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brarolia.ysfzdp.R;
import com.brarolia.ysfzdp.ui.base.BaseActivity;
import com.brarolia.ysfzdp.ui.widget.PublicTitle;
import com.brarolia.ysfzdp.utils.ClickUtils;

/**
 * 网页：按 "type" 显示对应页面，4 为商家入驻协议
 */
public class WebViewActivity2 extends BaseActivity {
    public static final int TYPE_APPLY_AGREEMENT = 4;
    PublicTitle titleBar;
    WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleBar = findViewById(R.id.public_title_fl);
        webView = findViewById(R.id.web_wv);
    }

    @Override
    public void initData() {
        if (getIntent().getIntExtra("type", 0) == TYPE_APPLY_AGREEMENT) {
            titleBar.setTitleTv(getString(R.string.apply_agreement_title));
            // With a null base URL the HTML resource is rendered as it stands; the mime type and
            // encoding tell the WebView how to read the string.
            webView.loadDataWithBaseURL(null, getString(R.string.apply_agreement_html), "text/html", "utf-8", null);
        }
    }

    @Override
    public void initListener() {
        ClickUtils.setOnClick(titleBar.getLeftIv(), this);
    }

    @Override
    public void onViewClick(View view, Object extra) {
        if (view.getId() == R.id.public_title_left) finish();
    }
}
