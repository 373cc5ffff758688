package com.amap.location.fusion.iod;

import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.util.CloudSdkUtils;
import com.amap.location.support.util.ManuUtil;

/**
 * Feeds the indoor/outdoor recognizer: every fused fix, every GNSS fix that passed vetting and every
 * network fix. Without a listener handed in, start builds the recognizer the cloud names
 * ("iod_version" 1: IodDiscern, else IodDiscern2).
 */
public class GpsDataCollector {
    private static final GpsDataCollector INSTANCE = new GpsDataCollector();
    private volatile Listener listener;

    /** A recognizer fed by the collector; all but start, onLocation and reset are optional. */
    public interface Listener {
        void start(AmapLooper looper);

        default void stop() {
        }

        void onLocation(AmapLocation location);

        default void onGpsLocation(AmapLocation location) {
        }

        default void onLocationStatus(AmapLocation location, boolean available) {
        }

        default void cacheNetworkLocation(AmapLocation location, boolean stopScan) {
        }

        default void onLocationRemoved(AmapLocation location) {
        }

        void reset();

        default void onDestroy() {
        }
    }

    public static GpsDataCollector getInstance() {
        return INSTANCE;
    }

    /** measurementEnabled: the recognizer may also use raw GNSS measurements. */
    public synchronized void start(AmapLooper looper, Listener custom, boolean measurementEnabled) {
        if (listener != null) {
            return;
        }
        boolean huawei = ManuUtil.isHuawei() || ManuUtil.isHonor();
        Listener created = custom;
        if (created == null) {
            created = "1".equals(CloudSdkUtils.getConfig("iod_version", "2"))
                    ? new IodDiscern(2000, measurementEnabled, huawei)
                    : new IodDiscern2(2000, measurementEnabled, huawei);
        }
        created.start(looper);
        listener = created;
    }

    public synchronized void stop() {
        Listener current = listener;
        listener = null;
        if (current != null) {
            current.stop();
            current.onDestroy();
        }
    }

    public void onLocationChanged(AmapLocation location) {
        Listener current = listener;
        if (current != null) {
            current.onLocation(location);
        }
    }

    public void addGpsLocation(AmapLocation location) {
        Listener current = listener;
        if (current != null) {
            current.onGpsLocation(location);
        }
    }

    public void addNetworkLocation(AmapLocationNetwork location) {
        Listener current = listener;
        if (current != null) {
            current.cacheNetworkLocation(location, false);
        }
    }
}
