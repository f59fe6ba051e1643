/*
 * Reads and writes the app's private "qiaohl" preferences file, fetched from the application
 * object anew on every call. get and put pick the typed SharedPreferences method from the runtime
 * type of the value. Anything that is not Boolean, Integer, Long or Float is stored and read as
 * its toString text.
 */
package com.ralrarel.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralrarel.base.BaseApplication;

/** SharedPreferences of the app; a value is read back as the type of the default given. */
public class SpUtils {
    private static final SpUtils instance = new SpUtils();

    public static SpUtils getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return BaseApplication.Companion.get().getSharedPreferences("qiaohl", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return sp().contains(key);
    }

    public Object get(String key, Object defaultValue) {
        SharedPreferences sp = sp();
        // The default's type picks the getter: get("count", 0) returns an Integer and get("name",
        // "") a String. A Double default such as 1.5 falls through to the string getter and
        // returns the text "1.5".
        if (defaultValue instanceof Boolean) return sp.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Integer) return sp.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return sp.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Float) return sp.getFloat(key, (Float) defaultValue);
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp().edit();
        if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) editor.putInt(key, (Integer) value);
        else if (value instanceof Long) editor.putLong(key, (Long) value);
        else if (value instanceof Float) editor.putFloat(key, (Float) value);
        else editor.putString(key, value == null ? null : value.toString());
        // apply writes to disk in the background, but a get right after already sees the new
        // value.
        editor.apply();
    }

    public void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
