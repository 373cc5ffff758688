/*
 * Wraps one named private SharedPreferences file. Reads go straight to it, while every put and
 * remove goes into a single pending editor that save() applies and drops. Writes are therefore not
 * seen by the getters or by getAll until save is called. ContextProvider must hold a context
 * before the constructor runs.
 */
package com.amap.location.platform;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.location.runtime.ContextProvider;
import com.amap.location.support.storage.KeyValueStorer;

import java.util.Map;

/**
 * A KeyValueStorer on the app's SharedPreferences of that name.
 */
public class PreferenceStorer implements KeyValueStorer {
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public PreferenceStorer(String name) {
        preferences = ContextProvider.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The editor is made on the first write after construction or after a save, and all writes
     * share it until the next save. It is synchronized with save so two threads do not make two
     * editors.
     */
    private synchronized SharedPreferences.Editor editor() {
        if (editor == null) {
            editor = preferences.edit();
        }
        return editor;
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        editor().putInt(key, value);
    }

    @Override
    public void putLong(String key, long value) {
        editor().putLong(key, value);
    }

    @Override
    public void putString(String key, String value) {
        editor().putString(key, value);
    }

    @Override
    public void remove(String key) {
        editor().remove(key);
    }

    @Override
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    @Override
    public synchronized void save() {
        if (editor != null) {
            // apply writes in the background. Clearing the field makes the next put start a fresh
            // editor, and a save with nothing pending does nothing.
            editor.apply();
            editor = null;
        }
    }
}
