/*
 * One shared, synchronized list of delivered fixes; null fixes are ignored.
 */
package com.amap.location.protocol.aos;

import com.amap.location.support.bean.location.AmapLocation;

import java.util.ArrayDeque;

/**
 * The latest fixes the SDK delivered, newest last, at most ten.
 */
public class RecentLocCache {
    private static final RecentLocCache INSTANCE = new RecentLocCache();
    private final ArrayDeque<AmapLocation> locations = new ArrayDeque<AmapLocation>();

    public static RecentLocCache getInstance() {
        return INSTANCE;
    }

    public synchronized void add(AmapLocation location) {
        if (location == null) {
            return;
        }
        // Dropping the oldest entry before adding keeps at most ten: the eleventh add removes the
        // first one, leaving entries two to eleven.
        if (locations.size() >= 10) {
            locations.removeFirst();
        }
        locations.addLast(location);
    }
}
