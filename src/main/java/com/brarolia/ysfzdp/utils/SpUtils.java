/*
 * Stores and reads single values in one private SharedPreferences file. The typed accessor is
 * chosen from the runtime class of the value being written or the default being read.
 */
package com.brarolia.ysfzdp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.brarolia.ysfzdp.app.AMTApplication;

/**
 * SharedPreferences 读写，值的类型由默认值或写入值决定
 */
public class SpUtils {
    private static final String FILE_NAME = "ysfzdp_sp";

    public static SharedPreferences getSp() {
        return AMTApplication.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Anything else, such as a Double, is saved as its toString text. A null value goes
            // through putString(null), which removes the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        editor.apply();
    }

    public static Object get(String key, Object defaultValue) {
        SharedPreferences sp = getSp();
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        // A String or null default reads a string, and the default must match the type the key was
        // written with. Example: get("KEY_TOKEN", "") returns the saved token, or "" if none.
        return sp.getString(key, (String) defaultValue);
    }
}
