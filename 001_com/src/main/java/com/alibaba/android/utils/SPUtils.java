/*
 * Wraps one SharedPreferences file, chosen at construction, with read helpers and with write
 * helpers that each open an editor and commit a single change synchronously.
 */
package com.alibaba.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Map;

public class SPUtils {
    public final SharedPreferences sp;

    public SPUtils(@NonNull Context context) {
        // The default file is named after the package plus "_preferences" and opened private to
        // the app.
        sp = context.getSharedPreferences(context.getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
    }

    public SPUtils(@NonNull Context context, @NonNull String name, @NonNull int mode) {
        sp = context.getSharedPreferences(name, mode);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void putBoolean(String key, Boolean value) {
        // A null Boolean writes nothing, so any stored value for the key stays as it was.
        if (value != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public void clear() {
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    public Map<String, ?> getAll() {
        // Returns every stored entry keyed by name, with values of whatever type was stored.
        return sp.getAll();
    }

}
