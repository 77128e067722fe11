/*
 * Wraps a single private SharedPreferences file, named by SpKey.STORAGE_KEY, with typed put and
 * get overloads. Each put edits one key through its own editor and saves it at once. Each get
 * returns the stored value or the given default when the key is absent.
 */
package com.talmelin.fill.filib.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class SpStorage {

    private SharedPreferences sp;
    private Context context;

    public SpStorage(Context context) {
        sp = context.getSharedPreferences(SpKey.STORAGE_KEY, Context.MODE_PRIVATE);
    }

    //  Запись в кэш, значения с разными типами
    public void put(String key, Integer value) {
        // apply() makes the value visible to getters at once and writes it to disk asynchronously;
        // commit() on the same editor follows, and its boolean result is ignored.
        SharedPreferences.Editor editor = sp.edit();
        // The Integer is unboxed here, so a null value throws a NullPointerException; the other
        // numeric and boolean overloads behave the same way.
        editor.putInt(key, value);
        editor.apply();
        editor.commit();
    }

    public void put(String key, String value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        editor.apply();
        editor.commit();
    }

    public void put(String key, Long value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
        editor.commit();
    }

    public void put(String key, Float value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putFloat(key, value);
        editor.apply();
        editor.commit();
    }

    public void put(String key, Boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
        editor.commit();
    }

    // Возварт значений с разными типами
    public Integer getInt(String key, int defaultValue) {
        // Returns the default when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return sp.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    /**
     * The Long default is unboxed, so passing null throws; the same holds for getFloat and
     * getBoolean.
     */
    public Long getLong(String key, Long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public Float getFloat(String key, Float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void clear() {
        // Removes every key in this file, including API_URL, which ImgCash needs to build download
        // URLs.
        sp.edit().clear().apply();
    }
}
