/*
 * Posts the login params to api/login and turns the data object into a UserInfo that the view
 * receives in onRequestSuccess.
 */
package com.brarolia.ysfzdp.presenter;

import com.brarolia.ysfzdp.bean.UserInfo;

import org.json.JSONObject;

import java.util.Map;

/**
 * 登录
 */
public class LoginPresenter extends BasePresenter {

    public LoginPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void login(Map<String, String> params) {
        request("api/login", params, data -> toBean((JSONObject) data, UserInfo.class));
    }
}
