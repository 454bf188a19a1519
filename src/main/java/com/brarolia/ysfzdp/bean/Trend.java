/*
 * Post returned by the trend and favorites lists, filled by toBean from the json keys of the same
 * names. Every field is a String except is_favorites, which toBean reads with optInt. Implementing
 * Serializable lets an instance be written with Java serialization, for example as an Intent extra
 * or a Bundle value.
 */
package com.brarolia.ysfzdp.bean;

import java.io.Serializable;

/**
 * 商家动态；字段名与接口返回的 json 键一致
 */
public class Trend implements Serializable {
    private String id;
    private String user_id;
    private String nickname;
    private String head_img;
    private String wx;
    private String tel;
    private String qq;
    private String sign;
    private String content;
    private String dynamic_number;
    /**
     * 以 '|' 分隔的图片地址
     */
    private String dynamic_img;
    private String create_time;
    /**
     * If the key is absent, toBean skips the field, so it stays 0. After a toggle, the Integer
     * that CollectPresenter returns can be stored here with setIs_favorites.
     */
    private int is_favorites;

    public String getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_img() {
        return head_img;
    }

    public String getWx() {
        return wx;
    }

    public String getTel() {
        return tel;
    }

    public String getQq() {
        return qq;
    }

    public String getSign() {
        return sign;
    }

    public String getContent() {
        return content;
    }

    public String getDynamic_number() {
        return dynamic_number;
    }

    public String getDynamic_img() {
        return dynamic_img;
    }

    public String getCreate_time() {
        return create_time;
    }

    public int getIs_favorites() {
        return is_favorites;
    }

    public void setIs_favorites(int is_favorites) {
        this.is_favorites = is_favorites;
    }
}
