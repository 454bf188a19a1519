/*
 * Base for fragments: each time the view is created it inflates getLayoutId, then calls initView
 * with the root view, then initData and initListener in that order. It also maps the RequestView
 * callbacks onto abstract onLoad methods: start to onLoadStart, error to onLoadError, end to
 * onLoadFinish and success to onLoadSuccess.
 */
package com.brarolia.ysfzdp.ui.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarolia.ysfzdp.listener.OnEmptyClickListener;
import com.brarolia.ysfzdp.presenter.RequestView;
import com.brarolia.ysfzdp.utils.ToastUtils;

/**
 * Fragment 基类：创建视图时依次 initView、initData、initListener；请求回调转到 onLoadXxx
 */
public abstract class BaseFragment extends Fragment implements OnEmptyClickListener, RequestView {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initView(view, savedInstanceState);
        // These run again whenever the view is recreated after onDestroyView, so they must cope
        // with repeated calls.
        initData();
        initListener();
        return view;
    }

    protected abstract int getLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initListener();

    public abstract void onLoadStart(String tag);

    public abstract void onLoadError(String tag, String code, String errorMsg);

    public abstract void onLoadFinish(String tag);

    public abstract void onLoadSuccess(String tag, Object data);

    @Override
    public void onRequestStart(String tag) {
        onLoadStart(tag);
    }

    @Override
    public void onRequestError(String tag, String code, String errorMsg) {
        onLoadError(tag, code, errorMsg);
    }

    @Override
    public void onRequestEnd(String tag) {
        onLoadFinish(tag);
    }

    @Override
    public void onRequestSuccess(String tag, Object result) {
        onLoadSuccess(tag, result);
    }

    public void showToast(String msg) {
        ToastUtils.show(msg);
    }
}
