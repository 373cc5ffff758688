package com.amap.location.networklocator.utils;

import com.amap.location.networklocator.config.ConfigHolder;
import com.amap.location.support.bean.location.AmapLocationNetwork;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;


public class LocationCache {
    private long lastTime = -1l;
    private boolean hasUpdate = false;
    @SuppressWarnings("unused")
    private HashSet<Long> cellIds = new HashSet<Long>();
    private LinkedHashMap<Long, AmapLocationNetwork> cache = new LinkedHashMap<Long, AmapLocationNetwork>(
        10) {

        @Override
        public boolean removeEldestEntry(
            Map.Entry<Long, AmapLocationNetwork> eldest) {
            return size() > ConfigHolder.getDefaultConfig().getCacheLimit();
        }
    };

    /** Keeps the fix of a main cell; the oldest of more than the cache limit goes. */
    public synchronized void put(long cellKey, AmapLocationNetwork location) {
        cache.put(cellKey, location);
        lastTime = location.getLocationUtcTime();
        hasUpdate = true;
    }

    /** The fix kept for a main cell, or null. */
    public synchronized AmapLocationNetwork get(long cellKey) {
        return cache.get(cellKey);
    }
}
