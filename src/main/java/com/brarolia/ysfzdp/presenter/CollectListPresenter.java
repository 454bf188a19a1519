/*
 * Posts the caller's params to api/favorites and turns the data array into Trend objects. If data
 * is not an array, the request is reported as error -1.
 */
package com.brarolia.ysfzdp.presenter;

import com.brarolia.ysfzdp.bean.Trend;

import java.util.Map;

/**
 * 当前用户的收藏列表，create_time 为收藏时间
 */
public class CollectListPresenter extends BasePresenter {

    public CollectListPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void loadList(Map<String, String> params) {
        request("api/favorites", params, data -> toList(data, Trend.class));
    }
}
