/*
 * Single in-memory list of goods classes shared by the whole app. AMTApplication empties it at
 * every start, and ShopGoodsPresenter replaces its contents after a successful load.
 */
package com.brarolia.ysfzdp.data.goods;

import com.brarolia.ysfzdp.bean.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类，由 ShopGoodsPresenter 从后台取得后填入
 */
public class GoodsClassManager {
    private static final GoodsClassManager INSTANCE = new GoodsClassManager();
    private final List<Goods> goodsList = new ArrayList<>();

    public static GoodsClassManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the live list itself, which is why AMTApplication can clear it directly through this
     * getter.
     */
    public List<Goods> getGoodsList() {
        return goodsList;
    }

    /**
     * Clears and refills the same list object, so any code that already holds the list sees the
     * new contents. It is called from the presenter's worker thread.
     */
    public void setGoodsList(List<Goods> list) {
        goodsList.clear();
        goodsList.addAll(list);
    }
}
