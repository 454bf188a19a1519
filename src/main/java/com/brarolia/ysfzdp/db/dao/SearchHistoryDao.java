/*
 * Stores search keywords with their time, lists them newest first, and can clear them all.
 */
package com.brarolia.ysfzdp.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brarolia.ysfzdp.bean.SearchBean;
import com.brarolia.ysfzdp.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史，最近搜索的在前
 */
public class SearchHistoryDao {
    private static final SearchHistoryDao INSTANCE = new SearchHistoryDao();

    public static SearchHistoryDao getInstance() {
        return INSTANCE;
    }

    public List<SearchBean> query() {
        List<SearchBean> list = new ArrayList<>();
        try (Cursor cursor = DBHelper.getDb().query("search_history", new String[]{"keywords", "time"},
                null, null, null, null, "time DESC")) {
            while (cursor.moveToNext()) {
                SearchBean bean = new SearchBean();
                bean.setKeywords(cursor.getString(0));
                bean.setTime(cursor.getLong(1));
                list.add(bean);
            }
        }
        return list;
    }

    /**
     * 已有的关键词只更新时间
     */
    public void insert(SearchBean bean) {
        ContentValues values = new ContentValues();
        values.put("keywords", bean.getKeywords());
        values.put("time", bean.getTime());
        // CONFLICT_REPLACE deletes the row with the same keywords before inserting. For example,
        // "tea" saved at time 100 and again at 200 leaves one row with time 200, at the top of the
        // list.
        DBHelper.getDb().insertWithOnConflict("search_history", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteAll() {
        // Null where clause and null arguments remove every row in the table.
        DBHelper.getDb().delete("search_history", null, null);
    }
}
