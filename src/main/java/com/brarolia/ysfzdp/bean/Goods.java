/*
 * Goods class entry filled by BasePresenter.toBean from the json keys id and class_name, so it
 * needs no setters.
 */
package com.brarolia.ysfzdp.bean;

/**
 * 商品分类
 */
public class Goods {
    private String id;
    private String class_name;

    public String getId() {
        return id;
    }

    public String getClass_name() {
        return class_name;
    }
}
