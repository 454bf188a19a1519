/*
 * Fetches the system config without parameters, maps it into SystemConfig, and copies its three
 * values into SpUtils before the view is told of success.
 */
package com.brarolia.ysfzdp.presenter;

import com.brarolia.ysfzdp.bean.SystemConfig;
import com.brarolia.ysfzdp.utils.SpUtils;

import org.json.JSONObject;

/**
 * 客服联系方式与系统配置，保存到 KEY_WX_SERVICE、SPECIAL_ID_NUM、VERSION_SERVICE
 */
public class ContactPresenter extends BasePresenter {

    public ContactPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void request() {
        request("api/config", null, data -> {
            SystemConfig config = toBean((JSONObject) data, SystemConfig.class);
            // The writes happen inside the parser on the worker thread. On any error nothing is
            // saved, and the previously stored values remain.
            SpUtils.put("KEY_WX_SERVICE", config.getWx_service());
            SpUtils.put("SPECIAL_ID_NUM", config.getSpecial_id_num());
            SpUtils.put("VERSION_SERVICE", config.getVersion_service());
            return config;
        });
    }
}
