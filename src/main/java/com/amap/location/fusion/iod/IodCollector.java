/*
 * A singleton keeping GNSS fixes of the last 60 s in two index-aligned lists, one of fixes and one
 * of their arrival times. addLocation appends and then trims old entries, and clear empties both
 * lists together.
 */
package com.amap.location.fusion.iod;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;

import java.util.LinkedList;

/**
 * The GNSS fixes of the last minute, for indoor/outdoor detection.
 */
public class IodCollector {
    private static final IodCollector INSTANCE = new IodCollector();
    private static final long WINDOW_MS = 60000;
    private final LinkedList<AmapLocation> locations = new LinkedList<AmapLocation>();
    private final LinkedList<Long> times = new LinkedList<Long>();
    private AmapLooper looper;

    public static IodCollector getInstance() {
        return INSTANCE;
    }

    public void setLooper(AmapLooper looper) {
        this.looper = looper;
    }

    /**
     * Times come from elapsed realtime, so wall-clock changes do not affect the window.
     */
    public synchronized void addLocation(AmapLocation location) {
        long now = AmapContext.getPlatformStatus().getElapsedRealtime();
        locations.add(location);
        times.add(now);
        // The loop never empties the lists, since the newest entry has age 0. With arrivals at 0,
        // 30000 and 61000 ms, the entry at 0 is dropped.
        while (now - times.getFirst() > WINDOW_MS) {
            locations.removeFirst();
            times.removeFirst();
        }
    }

    public synchronized void clear() {
        locations.clear();
        times.clear();
    }
}
