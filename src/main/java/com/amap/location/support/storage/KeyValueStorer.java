package com.amap.location.support.storage;

import java.util.Map;

/**
 * A named, persisted key-value store; put* are kept in memory until save().
 */
public interface KeyValueStorer {
    boolean getBoolean(String key, boolean defaultValue);

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    String getString(String key, String defaultValue);

    void putBoolean(String key, boolean value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void putString(String key, String value);

    void remove(String key);

    Map<String, ?> getAll();

    void save();
}
