/*
 * Posts the caller's params to api/trends and maps the data array to Trend objects.
 */
package com.brarolia.ysfzdp.presenter;

import com.brarolia.ysfzdp.bean.Trend;

import java.util.Map;

/**
 * 动态列表：按 class_id 取店铺分类动态，按 content 搜索
 */
public class ShopTrendListPresenter extends BasePresenter {

    public ShopTrendListPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void getTrendList(Map<String, String> params) {
        request("api/trends", params, data -> toList(data, Trend.class));
    }
}
