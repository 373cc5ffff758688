/*
 * Holds a singleton's lazily loaded JSON configuration, backed by key-value storage. config()
 * reloads from storage whenever the global context object differs from the one last seen, so the
 * first read in a new context sees the persisted value. update replaces the in-memory object and
 * persists its text. It then compares old and new values per listener key and posts notifyChange
 * to each affected listener's handler. Listener registration and the configuration use separate
 * locks, and notifications run over a snapshot of the listener map.
 */
package com.amap.location.support.cloud;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.storage.KeyValueStorer;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cloud configuration: a JSON object of values by key, kept across restarts. An update tells each
 * listener whose key changed, on the listener's looper. The kept configuration is read again in a new
 * application context.
 */
public class AmapCloudManager {
    private static final String STORE = "amap_cloud";
    private static final String KEY_CONFIG = "config";
    private static volatile AmapCloudManager sInstance;

    /**
     * LinkedHashMap keeps registration order, which is the order in which notifications are
     * posted. Adding a listener again replaces its handler without moving its place.
     */
    private final Map<IAmapCloudListener, AmapHandler> listeners = new LinkedHashMap<IAmapCloudListener, AmapHandler>();
    private JSONObject config;
    private Object configContext;

    public static AmapCloudManager getInstance() {
        if (sInstance == null) {
            synchronized (AmapCloudManager.class) {
                if (sInstance == null) {
                    sInstance = new AmapCloudManager();
                }
            }
        }
        return sInstance;
    }

    private KeyValueStorer storer() {
        return AmapContext.getKeyValueStorerManager().create(STORE);
    }

    private synchronized JSONObject config() {
        // Compares contexts by identity, so any new context object forces a reload from storage.
        if (config == null || configContext != AmapContext.getContext()) {
            configContext = AmapContext.getContext();
            // Starts empty so that a missing or unparsable stored text yields an empty
            // configuration, and the getters then return their defaults.
            config = new JSONObject();
            try {
                String saved = storer().getString(KEY_CONFIG, null);
                if (saved != null) {
                    config = new JSONObject(saved);
                }
            } catch (Exception e) {
                ALLog.d(e);
            }
        }
        return config;
    }

    public String getCloud(String key, String defaultValue) {
        Object v = config().opt(key);
        // Any stored type is rendered as text: the number 5 gives "5", and a nested object gives
        // its JSON text. An explicit JSON null is returned by opt as a non-null marker, so it
        // gives "null" rather than the default.
        return v == null ? defaultValue : String.valueOf(v);
    }

    public int getCloud(String key, int defaultValue) {
        // optInt also coerces numeric strings and doubles, so "7" gives 7 and 7.9 gives 7.
        return config().optInt(key, defaultValue);
    }

    public JSONObject getCloud(String key, JSONObject defaultValue) {
        Object v = config().opt(key);
        if (v instanceof JSONObject) {
            return (JSONObject) v;
        }
        if (v instanceof String) {
            try {
                return new JSONObject((String) v);
            } catch (Exception e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public JSONObject getAll() {
        return config();
    }

    public void addListener(IAmapCloudListener listener, AmapLooper looper) {
        if (listener == null) {
            return;
        }
        // The handler is created before the lock is taken.
        AmapHandler handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
        synchronized (listeners) {
            listeners.put(listener, handler);
        }
    }

    public void removeListener(IAmapCloudListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /** Takes a new configuration, keeps it, and tells the listeners of the keys that changed. */
    public void update(JSONObject newConfig) {
        if (newConfig == null) {
            return;
        }
        JSONObject old;
        synchronized (this) {
            // Calling config() first makes old reflect the stored value even if nothing had been
            // loaded yet, so the first update still compares against the persisted configuration.
            old = config();
            config = newConfig;
            storer().putString(KEY_CONFIG, newConfig.toString());
            storer().save();
        }
        // Whole-configuration text comparison, used only for listeners registered with a null key.
        boolean anyChanged = !old.toString().equals(newConfig.toString());
        Map<IAmapCloudListener, AmapHandler> copy;
        synchronized (listeners) {
            copy = new LinkedHashMap<IAmapCloudListener, AmapHandler>(listeners);
        }
        for (Map.Entry<IAmapCloudListener, AmapHandler> e : copy.entrySet()) {
            final IAmapCloudListener listener = e.getKey();
            String key = listener.getKey();
            // Values are compared as text. A missing key and an explicit JSON null both print
            // "null" and count as unchanged, and the number 1 and the string "1" also count as
            // equal.
            boolean changed = key == null ? anyChanged
                    : !String.valueOf(old.opt(key)).equals(String.valueOf(newConfig.opt(key)));
            if (changed) {
                // Posting runs notifyChange on the looper given at registration, outside both
                // locks held earlier in this method.
                e.getValue().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.notifyChange();
                    }
                });
            }
        }
    }

}
