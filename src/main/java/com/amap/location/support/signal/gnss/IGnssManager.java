/*
 * Provides GNSS access: active and passive fix requests, satellite status, NMEA, raw measurements
 * and navigation messages. Each subscription is added with a looper and removed again by its
 * listener. Snapshot getters cover the latest measurements and satellites, and further methods
 * identify the system listener and control the request state.
 */
package com.amap.location.support.signal.gnss;

import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.handler.AmapLooper;

import java.util.List;

/**
 * GNSS fixes, satellites, NMEA, raw measurements and navigation messages.
 */
public interface IGnssManager {
    boolean requestGnssUpdates(AmapLocationListener listener, AmapLooper looper);

    boolean removeGnssUpdates(AmapLocationListener listener);

    /**
     * Unlike requestGnssUpdates, this adds a listener through the separate passive registration,
     * which has its own remove method.
     */
    boolean requestPassiveUpdates(AmapLocationListener listener, AmapLooper looper);

    boolean removePassiveUpdates(AmapLocationListener listener);

    boolean registerSatelliteStatusCallback(AmapSatelliteStatusListener listener, AmapLooper looper);

    boolean unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener);

    boolean addNmeaListener(AmapNmeaListener listener, AmapLooper looper);

    boolean removeNmeaListener(AmapNmeaListener listener);

    boolean registerGnssMeasurementsCallback(AmapGnssMeasurementListener listener, AmapLooper looper);

    boolean unregisterGnssMeasurementsCallback(AmapGnssMeasurementListener listener);

    boolean registerGnssNavigationMessageCallback(AmapGnssNavigationListener listener, AmapLooper looper);

    boolean unregisterGnssNavigationMessageCallback(AmapGnssNavigationListener listener);

    /** Object[]{List of AmapGnssMeasurement, AmapGnssClock}, or null when not fresh. */
    Object[] getAmapMeasurements();

    /**
     * The latest satellites, as a list.
     */
    List<AmapSatellite> getAmapSatellites();

    /**
     * Counts satellites whose CN0 reaches cn0Threshold, given a freshness window in milliseconds.
     */
    int getCn0Count(int cn0Threshold, int freshMillis);

    /**
     * Identifies the system-level listener behind GNSS updates, once as a string id and once as an
     * identity hash code.
     */
    String getGnssUpdatesSystemListenerId();

    int getGnssUpdatesSystemListenerIdentityHashCode();

    boolean isGnssEnable();

    boolean isNetworkLocationBySystemEnable();

    boolean isOnGnssRequest();

    void onListenChanged();

    void resetGnssRequest();

    /**
     * Sets a GPS filter flag.
     */
    void setFilterGps(boolean filter);
}
