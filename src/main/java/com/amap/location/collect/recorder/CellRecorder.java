package com.amap.location.collect.recorder;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Remembers since when each cell has been seen without a break and when each access point was last seen; the
 * collected records carry these ages.
 */
public class CellRecorder {
    private static final Map<Long, Long> cellFirstSeen = new HashMap<Long, Long>();
    private static final Map<Long, Long> wifiLastSeen = new HashMap<Long, Long>();

    public static long makeCellKey(int area, int cell) {
        return ((long) area << 32) | (cell & 0xffffffffL);
    }

    /** Records the cells seen now; a cell not among them starts over when seen again. */
    public static synchronized void record(List<AmapCell> cells) {
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        Map<Long, Long> seen = new HashMap<Long, Long>();
        if (cells != null) {
            for (AmapCell cell : cells) {
                long key = makeCellKey(cell.getAreaID(), (int) cell.getCellID());
                Long first = cellFirstSeen.get(key);
                seen.put(key, first != null ? first : now);
            }
        }
        cellFirstSeen.clear();
        cellFirstSeen.putAll(seen);
    }

    public static synchronized void recordWifi(List<AmapWifi> wifis) {
        if (wifis == null) {
            return;
        }
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        for (AmapWifi wifi : wifis) {
            wifiLastSeen.put(wifi.mac, now);
        }
    }

    /** Seconds the cell has been seen without a break, at most 32767; 0 when it is not recorded. */
    public static synchronized int getCellAge(long key) {
        Long first = cellFirstSeen.get(key);
        if (first == null) {
            return 0;
        }
        long age = (AmapContext.getPlatformStatus().getElapsedRealtime() - first) / 1000;
        return (int) Math.min(age, Short.MAX_VALUE);
    }

    /** Seconds since the access point was last seen, at most 255; 255 when it was never seen. */
    public static synchronized int getWifiFreshness(long mac) {
        Long last = wifiLastSeen.get(mac);
        if (last == null) {
            return 255;
        }
        long age = (AmapContext.getPlatformStatus().getElapsedRealtime() - last) / 1000;
        return (int) Math.min(age, 255);
    }

    public static synchronized void clearCache() {
        cellFirstSeen.clear();
        wifiLastSeen.clear();
    }
}
