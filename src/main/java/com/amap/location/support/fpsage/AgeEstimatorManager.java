/*
 * Remembers, per cell key and per Wi-Fi MAC, the last signal value and when that value was first
 * seen. Each update writes the age back into the reading. A new key or a changed signal restarts
 * the clock at zero. All update methods are synchronized on the single instance, which guards both
 * maps.
 */
package com.amap.location.support.fpsage;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Estimates how old each cell and access point reading is: a reading that comes back unchanged keeps
 * the time it was first seen, and its age (cells) or freshness (Wi-Fi) is the seconds since then.
 */
public class AgeEstimatorManager {
    private static final AgeEstimatorManager INSTANCE = new AgeEstimatorManager();
    /**
     * When a map holds more than this many entries, it is emptied before the next new entry is
     * added.
     */
    private static final int MAX_ENTRIES = 512;

    private final Map<String, long[]> cells = new HashMap<String, long[]>();
    private final Map<Long, long[]> wifis = new HashMap<Long, long[]>();

    public static AgeEstimatorManager getInstance() {
        return INSTANCE;
    }

    private static int age(Map<?, long[]> map, Object key, long signal, long now) {
        @SuppressWarnings("unchecked")
        Map<Object, long[]> m = (Map<Object, long[]>) map;
        long[] seen = m.get(key);
        // Example: rssi -60 seen at 5000 ms and again at 12500 ms gives 7 seconds; a later reading
        // of -61 resets it to 0.
        if (seen == null || seen[0] != signal) {
            // Clearing forgets every reading, so all of them start again at 0.
            if (m.size() > MAX_ENTRIES) {
                m.clear();
            }
            m.put(key, new long[]{signal, now});
            return 0;
        }
        return (int) Math.max(0, (now - seen[1]) / 1000);
    }

    public synchronized void updateCell(List<AmapCell> list) {
        if (list == null) {
            return;
        }
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        for (AmapCell cell : list) {
            if (cell != null) {
                cell.age = age(cells, cell.getKey(), cell.signalStrength, now);
            }
        }
    }

    public synchronized void updateWifi(List<AmapWifi> list) {
        if (list == null) {
            return;
        }
        for (AmapWifi wifi : list) {
            updateWifi(wifi);
        }
    }

    public synchronized void updateWifi(AmapWifi wifi) {
        if (wifi == null) {
            return;
        }
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        wifi.freshness = age(wifis, wifi.mac, wifi.rssi, now);
    }
}
