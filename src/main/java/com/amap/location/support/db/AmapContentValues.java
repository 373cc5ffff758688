/*
 * Collects one row's column values in a map keyed by column name; each put stores its value under
 * the key and replaces any earlier value for that column.
 */
package com.amap.location.support.db;

import java.util.HashMap;

/**
 * Column values of one row.
 */
public class AmapContentValues {
    public HashMap<String, Object> mValues = new HashMap<String, Object>();

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public void put(String key, Integer value) {
        mValues.put(key, value);
    }

    public void put(String key, Long value) {
        mValues.put(key, value);
    }

    public void put(String key, Double value) {
        mValues.put(key, value);
    }

    public void put(String key, byte[] value) {
        mValues.put(key, value);
    }

    /**
     * Empties the row so the same object can be filled again.
     */
    public void clear() {
        mValues.clear();
    }
}
