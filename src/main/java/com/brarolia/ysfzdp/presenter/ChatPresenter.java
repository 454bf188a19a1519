/*
 * Uses BasePresenter's request, toBean and toList unchanged and adds only its constructor.
 */
package com.brarolia.ysfzdp.presenter;

/**
 * 聊天；页面只创建它，尚无请求
 */
public class ChatPresenter extends BasePresenter {

    public ChatPresenter(String tag, RequestView view) {
        super(tag, view);
    }
}
