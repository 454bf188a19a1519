/*
 * Defers work until a fragment's page is shown to the user, as reported through
 * setUserVisibleHint. While the view does not exist, hint changes are only recorded.
 * onActivityCreated then replays a hint that is already true.
 */
package com.brarolia.ysfzdp.ui.base;

import android.os.Bundle;

/**
 * 懒加载 Fragment：视图建好后按用户可见性回调。每次视图创建后第一次可见时调用
 * onFirstUserVisible 与 onLazyLoad，之后每次可见调用 onUserVisible 与 onShow，不可见时调用 onUserInvisible 与 onHide
 */
public abstract class LazyFragment extends BaseFragment {
    /**
     * 当前是否对用户可见，由子类在回调中维护
     */
    protected boolean visible;
    /**
     * 为 true 时子类在下次可见时重新加载
     */
    protected boolean needReload;
    /**
     * 当前是否在显示，由子类在回调中维护
     */
    protected boolean isInit;
    /**
     * 首次加载数据前为 true，由子类在 onLazyLoad 中清除
     */
    protected boolean isInitData = true;
    private boolean prepared;
    private boolean firstVisible;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // prepared and firstVisible are reset together, so each newly created view gets its own
        // first-visible round.
        prepared = true;
        firstVisible = true;
        if (getUserVisibleHint()) dispatchVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hint changes after this point are not dispatched until onActivityCreated runs again.
        prepared = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Example: a page created off screen gets a false hint before its view exists, so nothing
        // is dispatched. Swiping to it gives onFirstUserVisible and onLazyLoad, swiping away gives
        // onUserInvisible and onHide, and returning gives onUserVisible and onShow.
        if (!prepared) return;
        if (isVisibleToUser) {
            dispatchVisible();
        } else {
            onUserInvisible();
            onHide();
        }
    }

    private void dispatchVisible() {
        if (firstVisible) {
            firstVisible = false;
            onFirstUserVisible();
            onLazyLoad();
        } else {
            onUserVisible();
            onShow();
        }
    }

    protected void onFirstUserVisible() {
    }

    protected void onUserVisible() {
    }

    protected void onUserInvisible() {
    }

    protected void onLazyLoad() {
    }

    protected void onShow() {
    }

    protected void onHide() {
    }
}
