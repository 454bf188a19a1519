/*
 * Holds the current user for the whole process and restores it at each start. onCreate empties the
 * shared goods class list and clears the loaded flag. If the saved login flag is true, it picks
 * the stored account whose id equals the saved user id. saveLogin writes the token, the account
 * row and both login keys, so the next launch restores the same user. setLoginState changes only
 * the flag and leaves the saved id and the rows untouched.
 */
package com.brarolia.ysfzdp.app;

import android.app.Application;
import android.text.TextUtils;

import com.brarolia.ysfzdp.bean.UserInfo;
import com.brarolia.ysfzdp.data.goods.GoodsClassManager;
import com.brarolia.ysfzdp.db.dao.UserInfoDao;
import com.brarolia.ysfzdp.utils.SpUtils;

/**
 * 应用入口，保存当前登录用户；启动时从保存的登录信息恢复
 */
public class AMTApplication extends Application {
    private static AMTApplication instance;
    private static UserInfo userInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before the DAO query below, because DBHelper.getDb opens the
        // database with AMTApplication.getInstance().
        instance = this;
        userInfo = null;
        // 商品分类每次启动重新加载
        GoodsClassManager.getInstance().getGoodsList().clear();
        SpUtils.put("KEY_GET_GOOD_SUCCESS", false);
        if ((Boolean) SpUtils.get("KEY_IS_LOGIN", false)) {
            String userId = (String) SpUtils.get("KEY_LOGIN_USERID", "0");
            for (UserInfo user : UserInfoDao.getInstance().query()) {
                // user_id is the table's primary key, so at most one row matches. If none matches,
                // for example because the account row was deleted, userInfo stays null and the app
                // treats the user as logged out.
                if (TextUtils.equals(user.getUserId(), userId)) userInfo = user;
            }
        }
    }

    public static AMTApplication getInstance() {
        return instance;
    }

    /**
     * 当前登录用户，未登录为 null
     */
    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo user) {
        userInfo = user;
    }

    /**
     * 登录成功：保存 token 与账号，记为已登录并设为当前用户
     */
    public static void saveLogin(UserInfo user) {
        SpUtils.put("KEY_TOKEN", user.getToken());
        userInfo = user;
        // A row with the same user_id is replaced, so logging in again refreshes the stored
        // nickname, head image and token.
        UserInfoDao.getInstance().insert(user);
        SpUtils.put("KEY_IS_LOGIN", true);
        SpUtils.put("KEY_LOGIN_USERID", user.getUserId());
    }

    public static void setLoginState(boolean login) {
        SpUtils.put("KEY_IS_LOGIN", login);
    }
}
