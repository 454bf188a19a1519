/*
 * Each request produces exactly one of onRequestSuccess or onRequestError, between one
 * onRequestStart and one onRequestEnd. Implementers can therefore tie a loading indicator to start
 * and end only. The tag lets one view tell apart several presenters that share it.
 */
package com.brarolia.ysfzdp.presenter;

/**
 * 请求回调，均在主线程；tag 为创建 presenter 时给出的标签
 */
public interface RequestView {
    void onRequestStart(String tag);

    /**
     * @param code 后台错误码，"-2" 表示登录已失效，"-1" 表示网络异常
     */
    void onRequestError(String tag, String code, String errorMsg);

    void onRequestEnd(String tag);

    void onRequestSuccess(String tag, Object result);
}
