package com.amap.location.networklocator;

/**
 * Tunables of the network locator: sensor features, request encryption and the location history limits.
 */
public class SubLocationListener {
    public static volatile boolean fpsSensorEnabled = true;
    public static volatile boolean encrypted = false;
    public static volatile int historyGpsIntervalSeconds = 60;
    public static volatile float historyGpsMinDistance = 50f;
    public static volatile int historyGpsMaxCount = 5;
    public static volatile int historyMaxSize = 10;
    public static volatile int historyMaxCellCount = 8;
    public static volatile int historyMaxWifiCount = 20;
    public static volatile int historyExpireSeconds = 600;
}
