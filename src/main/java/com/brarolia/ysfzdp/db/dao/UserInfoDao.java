/*
 * Keeps every account that has logged in, one row per user_id. AMTApplication restores the current
 * user from these rows and saves into them.
 */
package com.brarolia.ysfzdp.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarolia.ysfzdp.bean.UserInfo;
import com.brarolia.ysfzdp.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录过的账号
 */
public class UserInfoDao {
    private static final UserInfoDao INSTANCE = new UserInfoDao();

    public static UserInfoDao getInstance() {
        return INSTANCE;
    }

    public List<UserInfo> query() {
        List<UserInfo> list = new ArrayList<>();
        try (Cursor cursor = DBHelper.getDb().query("user_info", new String[]{"user_id", "nickname", "head_img", "token"},
                null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                list.add(new UserInfo(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return list;
    }

    /**
     * 同一账号再次登录时覆盖旧记录
     */
    public void insert(UserInfo userInfo) {
        ContentValues values = new ContentValues();
        values.put("user_id", userInfo.getUserId());
        values.put("nickname", userInfo.getNickName());
        values.put("head_img", userInfo.getHeadImg());
        values.put("token", userInfo.getToken());
        // An existing row with the same user_id is removed and the new values are inserted, so no
        // duplicate accounts appear.
        DBHelper.getDb().insertWithOnConflict("user_info", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteByUserId(String userId) {
        // The bound argument matches user_id exactly; an id that has no row deletes nothing.
        DBHelper.getDb().delete("user_info", "user_id = ?", new String[]{userId});
    }
}
