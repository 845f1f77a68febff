/*
 * Thin typed wrapper over one SharedPreferences file. initSharedPreferences must run before put or
 * get, because both use the field it sets. put chooses the editor method by the runtime type of
 * the value, and get chooses the reader by the runtime type of the default.
 */
package com.oplus.postmanservice.remotediagnosis.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 工程模式数据存取
 */
public class SharedPreferencesUtils {
    public SharedPreferencesUtils() {
    }

    private SharedPreferences sharedPreferences = null;

    // 初始化参数
    public void initSharedPreferences(Context context, String filename) {
        // Replaces any file opened earlier, so later calls read and write the newly named file.
        sharedPreferences = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
    }

    //存储数据(两个参数，键名，存储值) 按类型写入
    public void put(String keyName, Object e) {
        // e must be non-null; a null value reaches e.toString() in the fallback branch.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (e instanceof String) {
            editor.putString(keyName, (String) e);
        } else if (e instanceof Integer) {
            editor.putInt(keyName, (Integer) e);
        } else if (e instanceof Boolean) {
            editor.putBoolean(keyName, (Boolean) e);
        } else if (e instanceof Float) {
            editor.putFloat(keyName, (Float) e);
        } else if (e instanceof Long) {
            editor.putLong(keyName, (Long) e);
        } else {
            // Other types are stored as their text. For example, put("k", 2.5d) stores the string
            // "2.5".
            editor.putString(keyName, e.toString());
        }

        // commit writes synchronously on the calling thread before returning.
        editor.commit();
    }

    //读取数据(两个参数，键名，默认值) 结果类型要转化
    public Object get(String keyName, Object e) {
        // The default's type must match the stored type. Value "2.5" stored by the fallback branch
        // is read back only with a String default such as get("k", "").
        if (e instanceof String) {
            return sharedPreferences.getString(keyName, (String) e);
        } else if (e instanceof Integer) {
            return sharedPreferences.getInt(keyName, (Integer) e);
        } else if (e instanceof Boolean) {
            return sharedPreferences.getBoolean(keyName, (Boolean) e);
        } else if (e instanceof Float) {
            return sharedPreferences.getFloat(keyName, (Float) e);
        } else if (e instanceof Long) {
            return sharedPreferences.getLong(keyName, (Long) e);
        } else {
            // A default of any other type, such as a Double, returns a fresh Object and ignores
            // the stored value.
            return new Object();
        }

    }
}
