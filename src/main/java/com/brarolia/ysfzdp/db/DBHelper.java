/*
 * Opens the local SQLite file ysfzdp.db at version 1 and creates the three tables the DAOs use.
 * Every DAO call goes through getDb, which keeps one helper per Application instance.
 */
package com.brarolia.ysfzdp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brarolia.ysfzdp.app.AMTApplication;

/**
 * 本地数据库：已登录账号、搜索历史、聊天记录
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper helper;
    private final Context context;

    private DBHelper(Context context) {
        super(context, "ysfzdp.db", null, 1);
        this.context = context;
    }

    /**
     * 数据库跟随当前 Application 实例打开
     */
    public static synchronized SQLiteDatabase getDb() {
        // The helper is rebuilt when it was created with a context other than the current
        // Application instance. The old one is closed first.
        if (helper == null || helper.context != AMTApplication.getInstance()) {
            if (helper != null) helper.close();
            helper = new DBHelper(AMTApplication.getInstance());
        }
        // The first call creates the file and runs onCreate; later calls reuse the database the
        // helper already opened.
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The user_id primary key is what lets UserInfoDao's CONFLICT_REPLACE overwrite an earlier
        // login of the same account.
        db.execSQL("CREATE TABLE user_info (user_id TEXT PRIMARY KEY, nickname TEXT, head_img TEXT, token TEXT)");
        // The keywords primary key keeps one row per keyword, so SearchHistoryDao's replace only
        // moves the time forward.
        db.execSQL("CREATE TABLE search_history (keywords TEXT PRIMARY KEY, time INTEGER)");
        // The AUTOINCREMENT _id increases with each insert, which gives ChatDao the order in which
        // messages were sent.
        db.execSQL("CREATE TABLE chat (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, head_img TEXT,"
                + " content TEXT, time TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
