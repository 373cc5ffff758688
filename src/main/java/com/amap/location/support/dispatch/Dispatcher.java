/*
 * Keeps one wrapper per listener, in insertion order, in a map whose own lock guards each access.
 * callback copies the wrappers and sends each one the same message, so each listener handles it on
 * its own looper. Adding a listener that is already present keeps its first looper.
 */
package com.amap.location.support.dispatch;

import com.amap.location.support.handler.AmapLooper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fans one source of callbacks out to many listeners, each on its own looper. Subclasses start or
 * stop their source in {@link #onListenChanged()}, which runs after every add and remove.
 */
public abstract class Dispatcher<T> {
    /**
     * Lets a subclass record whether its source is running; nothing in this class sets it.
     */
    protected boolean mHasStart;
    private final Map<T, ListenerWrapper<T>> wrappers = new LinkedHashMap<T, ListenerWrapper<T>>();

    public boolean addListener(T listener, AmapLooper looper) {
        if (listener == null) {
            return false;
        }
        synchronized (wrappers) {
            // A duplicate add keeps the existing wrapper and its looper, but still returns true
            // and runs onListenChanged.
            if (!wrappers.containsKey(listener)) {
                wrappers.put(listener, newListenInstance(listener, looper));
            }
        }
        onListenChanged();
        return true;
    }

    public boolean removeListener(T listener) {
        ListenerWrapper<T> wrapper;
        synchronized (wrappers) {
            wrapper = wrappers.remove(listener);
        }
        // An unknown listener changes nothing, and onListenChanged does not run.
        if (wrapper == null) {
            return false;
        }
        // Drops the messages still queued for the removed listener.
        wrapper.release();
        onListenChanged();
        return true;
    }

    public int getSize() {
        synchronized (wrappers) {
            return wrappers.size();
        }
    }

    public Collection<T> getListeners() {
        synchronized (wrappers) {
            return new ArrayList<T>(wrappers.keySet());
        }
    }

    public void callback(int what, Object obj) {
        callback(what, 0, 0, obj);
    }

    public void callback(int what, int arg1, int arg2, Object obj) {
        ArrayList<ListenerWrapper<T>> list;
        synchronized (wrappers) {
            // Copying under the lock lets listeners be added or removed while the messages go out.
            list = new ArrayList<ListenerWrapper<T>>(wrappers.values());
        }
        for (ListenerWrapper<T> wrapper : list) {
            wrapper.sendMessage(what, arg1, arg2, obj);
        }
    }

    public abstract ListenerWrapper<T> newListenInstance(T listener, AmapLooper looper);

    public abstract void onListenChanged();
}
