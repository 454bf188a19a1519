/*
 * Reads and appends local chat messages for one other user. Each method fetches the database from
 * DBHelper.getDb on every call instead of holding it.
 */
package com.brarolia.ysfzdp.db.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.brarolia.ysfzdp.bean.ChatBean;
import com.brarolia.ysfzdp.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 与某个用户的本地聊天记录，按发送顺序
 */
public class ChatDao {
    private static final ChatDao INSTANCE = new ChatDao();

    public static ChatDao getInstance() {
        return INSTANCE;
    }

    public List<ChatBean> query(String userId) {
        List<ChatBean> list = new ArrayList<>();
        // Filters on the other user's id and sorts by _id ascending, that is, by insertion order.
        // String.valueOf turns a null userId into the text "null". The try-with-resources closes
        // the cursor even if building a bean throws.
        try (Cursor cursor = DBHelper.getDb().query("chat", new String[]{"head_img", "content", "user_id", "time", "type"},
                "user_id = ?", new String[]{String.valueOf(userId)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // Indexes 0 to 4 follow the projection order above and match the ChatBean
                // constructor arguments.
                list.add(new ChatBean(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getInt(4)));
            }
        }
        return list;
    }

    public void insert(ChatBean bean) {
        ContentValues values = new ContentValues();
        values.put("head_img", bean.getHeadImg());
        values.put("content", bean.getContent());
        values.put("user_id", bean.getUserId());
        values.put("time", bean.getTime());
        values.put("type", bean.getType());
        // No _id is supplied, so SQLite assigns the next one, and this message sorts after every
        // earlier one.
        DBHelper.getDb().insert("chat", null, values);
    }
}
