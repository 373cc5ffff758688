/*
 * Holds the driver-side order and session state as one mutable bag of public fields, with no
 * methods and no validation, so callers read and write the fields directly. Field initializers set
 * the defaults: a fresh instance is enabled, valid and visible, and uses the default marker, while
 * counters, times and most flags start at zero or false and object references such as the order
 * id, POIs, way points, current location and token stay null until assigned.
 */
package com.amap.sctx.driver.params;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Poi;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.core.tsapielement.TsApiElement;
import com.amap.sctx.core.waypoint.PassengerWayPoint;
import com.amap.sctx.core.waypoint.WayPoint;

import java.util.ArrayList;
import java.util.List;

public class DriverParams {

    public int pendingCount = 0;
    public int lastIndex = 0;
    public OrderProperty orderProperty;
    public String orderId;
    public Poi startPoi;
    public Poi endPoi;
    public WayPoint startWayPoint;
    public WayPoint endWayPoint;
    public boolean useWayPointAsStart = false;
    public boolean useDefaultMarker = true;
    public boolean emergencyRestored = false;
    public long naviInfoLogInterval = 10000L;
    public LatLng currentLocation;
    public LatLng lastLocation = null;
    public boolean navigating = false;
    public boolean arrived = false;
    public long lastUpdateTime = 0L;
    public boolean paused = false;
    public boolean finished = false;
    public int distanceThreshold = 10000;
    public long waitStartTime = 0L;
    public long timeoutMillis = 0L;
    public long startTime;
    public long intervalMillis = 0L;
    public long elapsedTime = 0L;
    public long endTime;
    public int stepIndex = 0;
    /**
     * Marked volatile, like the connection and sync flags below, so a write from one thread is
     * seen by others without locking; read-modify-write sequences on these fields are still not
     * atomic.
     */
    public volatile boolean running = false;
    public boolean guideShown = false;
    public boolean visible = true;
    public int maxRetries = 10;
    public int priority = 1;
    public int retryTimes = 0;
    public boolean intersectionHit = false;
    public boolean cancelled = false;
    public boolean loaded = false;
    public boolean voiceEnabled = false;
    public boolean autoReroute = false;
    public boolean enabled = true;
    public boolean started = false;
    /**
     * Starts as an empty list rather than null, so callers can add to it or iterate it without a
     * null check unless null is later assigned.
     */
    public List<PassengerWayPoint> passengerWayPoints = new ArrayList<>();
    public TsApiElement tsElement = null;
    public boolean valid = true;
    public volatile boolean connected = false;
    public volatile boolean uploading = false;
    public volatile boolean refreshing = false;
    public volatile boolean synced = false;
    public volatile boolean closed = false;
    public volatile boolean dirty = false;
    public volatile String token = null;
    public volatile int status = 0;
    public volatile boolean updated = false;
    public volatile int version = 0;
    public boolean destroyed = false;
}
