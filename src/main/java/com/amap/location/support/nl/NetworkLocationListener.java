/*
 * Carries one requester's settings for network location, and the locator reads them through the
 * getters. Every field is a plain value with no synchronization. Fields start at 0 or false until
 * set, and each getter returns what its setter last stored.
 */
package com.amap.location.support.nl;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;

/**
 * A requester of network fixes: its bit tells requesters apart; it sets how often it wants fixes,
 * whether only online answers count and how the scans behind the request run.
 */
public abstract class NetworkLocationListener {
    /**
     * Fixed at construction; the no-argument constructor uses 0.
     */
    private final int requesterBit;
    private long interval;
    private boolean onlyOnline;
    private boolean onlyOnce;
    private boolean useBluetooth;
    private int wifiScanInterval;
    private int wifiConnectScanInterval;
    /**
     * Stored here only through setLastLocationTime. The listener never updates it itself.
     */
    private long lastLocationTime;

    public NetworkLocationListener() {
        this(0);
    }

    public NetworkLocationListener(int requesterBit) {
        this.requesterBit = requesterBit;
    }

    public abstract void onLocationChanged(AmapLocationNetwork location, AmapFps fps);

    public int getRequesterBit() {
        return requesterBit;
    }

    public long getInterval() {
        return interval;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public boolean getOnlyOnline() {
        return onlyOnline;
    }

    /**
     * Sets the flag that getOnlyOnline returns.
     */
    public void setOnlayOnline(boolean onlyOnline) {
        this.onlyOnline = onlyOnline;
    }

    public boolean isOnlyOnce() {
        return onlyOnce;
    }

    public void setOnlyOnce(boolean onlyOnce) {
        this.onlyOnce = onlyOnce;
    }

    public boolean isUseBluetooth() {
        return useBluetooth;
    }

    public void setUseBluetooth(boolean useBluetooth) {
        this.useBluetooth = useBluetooth;
    }

    public int getWifiScanInterval() {
        return wifiScanInterval;
    }

    public void setWifiScanInterval(int wifiScanInterval) {
        this.wifiScanInterval = wifiScanInterval;
    }

    public int getWifiConnectScanInterval() {
        return wifiConnectScanInterval;
    }

    public void setWifiConnectScanInterval(int wifiConnectScanInterval) {
        this.wifiConnectScanInterval = wifiConnectScanInterval;
    }

    /**
     * Returns the value stored by setLastLocationTime.
     */
    public long getLastLocatonTime() {
        return lastLocationTime;
    }

    public void setLastLocationTime(long lastLocationTime) {
        this.lastLocationTime = lastLocationTime;
    }
}
