/*
 * Sends a post id and a type to the toggle endpoint and passes the new favorite state to
 * onRequestSuccess.
 */
package com.brarolia.ysfzdp.presenter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏/取消收藏动态，后台切换收藏状态，结果为切换后的 is_favorites
 */
public class CollectPresenter extends BasePresenter {

    public CollectPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void collect(String id, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("type", type);
        // data must be a JSON object. optInt gives 0 when is_favorites is missing. The result
        // arrives boxed as an Integer, so callers cast it before calling setIs_favorites.
        request("api/favorites/toggle", params, data -> ((JSONObject) data).optInt("is_favorites"));
    }
}
