/*
 * Lazily creates one KeyValueStorer named NAME through the storer manager in AmapContext, which
 * must be set before the first call. Reads go straight to that storer. Each put is written and
 * saved while holding the class lock.
 */
package com.amap.location.support.app;

import com.amap.location.support.AmapContext;
import com.amap.location.support.storage.KeyValueStorer;

/**
 * A persisted store shared by the whole SDK; each put is saved at once.
 */
public class GlobalStorageSync {
    private static final String NAME = "amap_global_storage";
    private static KeyValueStorer sStorer;

    /**
     * Synchronized so that concurrent first calls create only one storer.
     */
    private static synchronized KeyValueStorer storer() {
        if (sStorer == null) {
            sStorer = AmapContext.getKeyValueStorerManager().create(NAME);
        }
        return sStorer;
    }

    public static String getString(String key, String defaultValue) {
        return storer().getString(key, defaultValue);
    }

    /**
     * Holding the class lock keeps each put together with its save, so puts from different threads
     * do not interleave.
     */
    public static synchronized void putString(String key, String value) {
        storer().putString(key, value);
        storer().save();
    }
}
