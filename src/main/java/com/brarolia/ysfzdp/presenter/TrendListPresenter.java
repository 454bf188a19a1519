/*
 * Posts the caller's params to api/trends/mine and maps the data array to Trend objects.
 */
package com.brarolia.ysfzdp.presenter;

import com.brarolia.ysfzdp.bean.Trend;

import java.util.Map;

/**
 * 当前登录用户自己发布的动态
 */
public class TrendListPresenter extends BasePresenter {

    public TrendListPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void getTrendList(Map<String, String> params) {
        request("api/trends/mine", params, data -> toList(data, Trend.class));
    }
}
