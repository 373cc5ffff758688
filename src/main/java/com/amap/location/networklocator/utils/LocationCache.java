package com.amap.location.networklocator.utils;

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
            return size() > 10;
        }
    };
}
