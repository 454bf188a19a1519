/*
 * Posts the wx and phone values to api/apply. The parser returns data unchanged, so
 * onRequestSuccess gets whatever the data field held, or null when the key is absent.
 */
package com.brarolia.ysfzdp.presenter;

import java.util.HashMap;
import java.util.Map;

/**
 * 商家入驻申请
 */
public class ApplyGoodsPresenter extends BasePresenter {

    public ApplyGoodsPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void apply(String wx, String phone) {
        Map<String, String> params = new HashMap<>();
        params.put("wx", wx);
        params.put("phone", phone);
        request("api/apply", params, data -> data);
    }
}
