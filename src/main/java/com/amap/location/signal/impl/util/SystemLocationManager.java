/*
 * Wraps the system LocationManager for location updates, provider state, last fixes and the GNSS
 * status, NMEA, measurement and navigation-message callbacks. One instance is kept per application
 * context: getInstance builds a new one when ContextProvider hands back a different context. Each
 * method passes its arguments straight to the LocationManager fetched in the constructor. Lint's
 * permission warnings are silenced for the whole class, so permission checks fall to the callers,
 * and the platform throws SecurityException when one is missing.
 */
package com.amap.location.signal.impl.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.GnssMeasurementRequest;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Handler;
import android.os.Looper;

import com.amap.location.runtime.ContextProvider;

import java.util.concurrent.Executor;

/**
 * The system LocationManager, with the calls the GNSS adapter makes.
 */
@SuppressLint("MissingPermission")
@SuppressWarnings("deprecation")
public class SystemLocationManager {
    /**
     * Volatile so the unlocked first read in getInstance sees an instance that another thread has
     * fully built.
     */
    private static volatile SystemLocationManager sInstance;
    /**
     * The context current when this instance was built; getInstance compares it by identity to
     * detect a new context.
     */
    private final Object owner = ContextProvider.getContext();
    private final LocationManager manager;

    private SystemLocationManager() {
        // Fetched once; calls keep using this manager until getInstance replaces the whole
        // instance.
        manager = (LocationManager) ContextProvider.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** One per application context: a new start (a new process's context) gets a new one. */
    public static SystemLocationManager getInstance() {
        SystemLocationManager instance = sInstance;
        // Double-checked: the fast path skips the lock when the stored instance matches the
        // current context, and the check repeats under the lock so two racing threads do not both
        // build one.
        if (instance == null || instance.owner != ContextProvider.getContext()) {
            synchronized (SystemLocationManager.class) {
                instance = sInstance;
                if (instance == null || instance.owner != ContextProvider.getContext()) {
                    instance = new SystemLocationManager();
                    sInstance = instance;
                }
            }
        }
        return instance;
    }

    public boolean isProviderEnabled(String provider) {
        return manager.isProviderEnabled(provider);
    }

    /**
     * The listener's callbacks run on the given looper.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener,
            Looper looper) {
        manager.requestLocationUpdates(provider, minTime, minDistance, listener, looper);
    }

    /**
     * Removes every update request made with this listener.
     */
    public void removeUpdates(LocationListener listener) {
        manager.removeUpdates(listener);
    }

    public android.location.Location getLastKnownLocation(String provider) {
        return manager.getLastKnownLocation(provider);
    }

    public boolean registerGnssStatusCallback(GnssStatus.Callback callback, Handler handler) {
        return manager.registerGnssStatusCallback(callback, handler);
    }

    public void unregisterGnssStatusCallback(GnssStatus.Callback callback) {
        manager.unregisterGnssStatusCallback(callback);
    }

    public boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return manager.addGpsStatusListener(listener);
    }

    public void removeGpsStatusListener(GpsStatus.Listener listener) {
        manager.removeGpsStatusListener(listener);
    }

    /**
     * Fills and returns the GpsStatus passed in, or a new one when it is null.
     */
    public GpsStatus getGpsStatus(GpsStatus status) {
        return manager.getGpsStatus(status);
    }

    public boolean addNmeaListener(OnNmeaMessageListener listener, Handler handler) {
        return manager.addNmeaListener(listener, handler);
    }

    public void removeNmeaListener(OnNmeaMessageListener listener) {
        manager.removeNmeaListener(listener);
    }

    public boolean registerGnssMeasurementsCallback(GnssMeasurementsEvent.Callback callback, Handler handler) {
        return manager.registerGnssMeasurementsCallback(callback, handler);
    }

    /**
     * This variant delivers callbacks through the executor instead of a handler, and takes a
     * request object.
     */
    public boolean registerGnssMeasurementsCallback(GnssMeasurementRequest request, Executor executor,
            GnssMeasurementsEvent.Callback callback) {
        return manager.registerGnssMeasurementsCallback(request, executor, callback);
    }

    public void unregisterGnssMeasurementsCallback(GnssMeasurementsEvent.Callback callback) {
        manager.unregisterGnssMeasurementsCallback(callback);
    }

    public boolean registerGnssNavigationMessageCallback(GnssNavigationMessage.Callback callback, Handler handler) {
        return manager.registerGnssNavigationMessageCallback(callback, handler);
    }

    public void unregisterGnssNavigationMessageCallback(GnssNavigationMessage.Callback callback) {
        manager.unregisterGnssNavigationMessageCallback(callback);
    }
}
