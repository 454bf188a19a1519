/*
 * Logged-in account. BasePresenter.toBean fills it from the login response through the no-argument
 * constructor. UserInfoDao rebuilds it from the user_info table with the four-argument
 * constructor.
 */
package com.brarolia.ysfzdp.bean;

/**
 * 登录用户；字段名与接口返回的 json 键一致
 */
public class UserInfo {
    private String user_id;
    private String nickname;
    private String head_img;
    private String token;

    /**
     * Needed by cls.newInstance in toBean; without it, parsing the login response would fail and
     * be reported as error -1.
     */
    public UserInfo() {
    }

    public UserInfo(String userId, String nickName, String headImg, String token) {
        this.user_id = userId;
        this.nickname = nickName;
        this.head_img = headImg;
        this.token = token;
    }

    public String getUserId() {
        return user_id;
    }

    public String getNickName() {
        return nickname;
    }

    public String getHeadImg() {
        return head_img;
    }

    public String getToken() {
        return token;
    }
}
