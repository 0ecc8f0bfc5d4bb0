/*
 * Wraps one private SharedPreferences file in a process-wide instance that init must create before
 * getInstance is used. Alongside typed get and put calls, it stores objects with their runtime
 * class name in front of Gson JSON, so getObject can rebuild the same type.
 */
package com.ralnolio.familyhealth.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SharedPreferences 封装，Application 启动时 init
 */
public class PreUtils {
    private static final String FILE_NAME = "family_health";
    /**
     * Null until init runs; each init call replaces it with a new wrapper.
     */
    private static PreUtils instance;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private PreUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PreUtils(context);
    }

    public static PreUtils getInstance() {
        return instance;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void put(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * 对象以 "类名\nJSON" 保存，读取时还原为原类型
     */
    public void putObject(String key, Object value) {
        if (value == null) {
            remove(key);
            return;
        }
        // A value of class a.B with a field n set to 1 is stored as a.B, a newline, then {"n":1};
        // a null value deletes the key instead.
        putString(key, value.getClass().getName() + "\n" + gson.toJson(value));
    }

    public Object getObject(String key) {
        String saved = getString(key);
        // A missing key reads as the empty string, so no newline is found and null is returned;
        // the first newline splits the text because Gson's compact output and class names contain
        // none.
        int split = saved.indexOf('\n');
        if (split < 0) {
            return null;
        }
        try {
            return gson.fromJson(saved.substring(split + 1), Class.forName(saved.substring(0, split)));
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
