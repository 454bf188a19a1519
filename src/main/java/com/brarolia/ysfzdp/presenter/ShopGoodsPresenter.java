/*
 * Loads the goods classes and fills the shared GoodsClassManager list.
 */
package com.brarolia.ysfzdp.presenter;

import com.brarolia.ysfzdp.bean.Goods;
import com.brarolia.ysfzdp.data.goods.GoodsClassManager;
import com.brarolia.ysfzdp.utils.SpUtils;

import java.util.List;

/**
 * 商品分类：取得后存入 GoodsClassManager，并记下本次启动已加载
 */
public class ShopGoodsPresenter extends BasePresenter {

    public ShopGoodsPresenter(String tag, RequestView view) {
        super(tag, view);
    }

    public void loadGoodsClass() {
        request("api/goods/classes", null, data -> {
            List<Goods> list = toList(data, Goods.class);
            GoodsClassManager.getInstance().setGoodsList(list);
            // The flag is set only after the list is stored. AMTApplication resets it to false at
            // every start, so true means the list was loaded during this run.
            SpUtils.put("KEY_GET_GOOD_SUCCESS", true);
            return list;
        });
    }
}
