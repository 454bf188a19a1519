/*
 * Uses BasePresenter's request, toBean and toList unchanged and adds only its constructor.
 */
package com.brarolia.ysfzdp.presenter;

/**
 * 用户动态列表；页面只创建它，尚无请求
 */
public class UserTrendListPresenter extends BasePresenter {

    public UserTrendListPresenter(String tag, RequestView view) {
        super(tag, view);
    }
}
