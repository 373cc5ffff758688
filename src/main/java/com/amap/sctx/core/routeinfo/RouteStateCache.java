/*
 * Keeps one shared RouteState for each of three roles, keyed by a fixed tag in a static map. The
 * get methods create the state on first request and return the same object afterwards. The reset
 * methods always put a fresh object in place, so code still holding the earlier one keeps its old
 * data while later get calls see the new one.
 */
package com.amap.sctx.core.routeinfo;

import java.util.HashMap;

public class RouteStateCache {
    private static final String TAG_DRIVER = "driver";
    private static final String TAG_DRIVER_NAVI = "driverNavi";
    private static final String TAG_PASSENGER = "passenger";
    /**
     * Lives as long as the class is loaded. Entries are only replaced, never removed for good, so
     * at most three states are held at once.
     */
    private static final HashMap<String, RouteState> states = new HashMap<>();

    public static RouteState getDriverNaviState() {
        HashMap<String, RouteState> hashMap = states;
        RouteState routeState = hashMap.get(TAG_DRIVER_NAVI);
        if (routeState == null) {
            RouteState created = new RouteState();
            hashMap.put(TAG_DRIVER_NAVI, created);
            return created;
        }
        return routeState;
    }

    public static RouteState getDriverState() {
        HashMap<String, RouteState> hashMap = states;
        RouteState routeState = hashMap.get(TAG_DRIVER);
        if (routeState == null) {
            RouteState created = new RouteState();
            hashMap.put(TAG_DRIVER, created);
            return created;
        }
        return routeState;
    }

    public static RouteState getPassengerState() {
        HashMap<String, RouteState> hashMap = states;
        RouteState routeState = hashMap.get(TAG_PASSENGER);
        if (routeState == null) {
            RouteState created = new RouteState();
            hashMap.put(TAG_PASSENGER, created);
            return created;
        }
        return routeState;
    }

    public static RouteState resetDriverNaviState() {
        HashMap<String, RouteState> hashMap = states;
        // The remove is followed at once by a put with the same key, so the net effect is a
        // replacement.
        hashMap.remove(TAG_DRIVER_NAVI);
        RouteState routeState = new RouteState();
        hashMap.put(TAG_DRIVER_NAVI, routeState);
        return routeState;
    }

    public static RouteState resetDriverState() {
        HashMap<String, RouteState> hashMap = states;
        hashMap.remove(TAG_DRIVER);
        RouteState routeState = new RouteState();
        hashMap.put(TAG_DRIVER, routeState);
        return routeState;
    }

    public static RouteState resetPassengerState() {
        HashMap<String, RouteState> hashMap = states;
        hashMap.remove(TAG_PASSENGER);
        RouteState routeState = new RouteState();
        hashMap.put(TAG_PASSENGER, routeState);
        return routeState;
    }
}
