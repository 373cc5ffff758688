/*
 * Wraps one continuously running AMap location client, fans each fix out to registered callbacks
 * and remembers the most recent fix. getInstance lazily builds the shared instance, and its
 * constructor configures a two-second, high-accuracy client. startLocation and stopLocation drive
 * the client. Every fix first goes through storeLocation into lastLocation, then reaches each
 * listener while the listener list is locked. stopLocation saves the last successful fix to
 * CloudConfigPrefs. destroy tears down the client, drops all listeners and clears the singleton,
 * so the next getInstance builds a fresh one.
 */
package com.amap.sctx.location;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.sctx.cloudconfig.CloudConfigPrefs;

import java.util.ArrayList;
import java.util.List;

public class LocationManager {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile LocationManager instance;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private List<LocationCallback> listeners = new ArrayList();
    private AMapLocation lastLocation = null;
    private AMapLocationListener locationListener = new AMapLocationListener() {

        @Override // com.amap.api.location.AMapLocationListener
        public void onLocationChanged(AMapLocation aMapLocation) {
            // The fix is stored before any callback runs, so a callback that calls getLastLocation
            // sees the same fix it is being handed.
            storeLocation(LocationManager.this, aMapLocation);
            if (LocationManager.this.listeners != null && LocationManager.this.listeners.size() > 0) {
                synchronized (LocationManager.this.listeners) {
                    for (int i = 0; i < LocationManager.this.listeners.size(); i++) {
                        // Each callback is guarded on its own, so one throwing listener does not
                        // stop delivery to the listeners after it.
                        try {
                            LocationManager.this.listeners.get(i).onLocationChanged(aMapLocation);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    public LocationManager(Context context) {
        initClient(context);
    }

    public static AMapLocation storeLocation(LocationManager locationManager, AMapLocation aMapLocation) {
        locationManager.lastLocation = aMapLocation;
        return aMapLocation;
    }

    private void initClient(Context context) {
        this.locationOption = new AMapLocationClientOption();
        // A 2000 ms interval with setOnceLocation(false) gives continuous fixes about every two
        // seconds, and address lookup is turned off.
        this.locationOption.setInterval(2000);
        this.locationOption.setNeedAddress(false);
        this.locationOption.setOnceLocation(false);
        this.locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // If building the client throws, the error is only printed and locationClient stays null,
        // which turns startLocation and stopLocation into silent no-ops.
        try {
            if (this.locationClient == null) {
                this.locationClient = new AMapLocationClient(context);
                this.locationClient.setLocationOption(this.locationOption);
                this.locationClient.setLocationListener(this.locationListener);
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public void startLocation() {
        AMapLocationClient aMapLocationClient = this.locationClient;
        if (aMapLocationClient != null) {
            aMapLocationClient.startLocation();
        }
    }

    public void stopLocation() {
        AMapLocationClient aMapLocationClient = this.locationClient;
        if (aMapLocationClient != null) {
            aMapLocationClient.stopLocation();
        }
        // Only a fix with error code 0 is saved, as "latitude,longitude": latitude 30.5 and
        // longitude 114.3 are stored as "30.5,114.3". LocationLog writes these two values in the
        // opposite order.
        if (this.lastLocation != null && this.lastLocation.getErrorCode() == 0) {
            CloudConfigPrefs.saveLocationKey(this.lastLocation.getLatitude() + "," + this.lastLocation.getLongitude());
        }
    }

    public static List getListeners(LocationManager locationManager) {
        return locationManager.listeners;
    }

    public static LocationManager getInstance(Context context) {
        LocationManager result = instance;
        if (result == null) {
            synchronized (LocationManager.class) {
                result = instance;
                if (result == null) {
                    // When no instance exists yet and the context is null, there is nothing to
                    // build from, so callers get null and must check for it.
                    if (context == null) {
                        return null;
                    }
                    result = new LocationManager(context);
                    instance = result;
                }
            }
        }
        return result;
    }

    public void addListener(LocationCallback locationCallback) {
        // destroy sets the list to null, so it is recreated here to allow registration after
        // teardown.
        if (this.listeners == null) {
            this.listeners = new ArrayList();
        }
        synchronized (this.listeners) {
            // Duplicates are rejected by equals, so a callback registered twice still gets one
            // delivery per fix.
            if (!this.listeners.contains(locationCallback)) {
                this.listeners.add(locationCallback);
            }
        }
    }

    public void removeListener(LocationCallback locationCallback) {
        List<LocationCallback> list = this.listeners;
        if (list != null) {
            synchronized (list) {
                this.listeners.remove(locationCallback);
            }
        }
    }

    public AMapLocation getLastLocation() {
        return this.lastLocation;
    }

    public void destroy() {
        try {
            if (this.locationClient != null) {
                this.locationClient.onDestroy();
                this.locationClient = null;
            }
            if (this.listeners != null) {
                this.listeners.clear();
                this.listeners = null;
            }
            // Clearing the singleton means a later getInstance builds a new client instead of
            // returning this destroyed one.
            instance = null;
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public interface LocationCallback {
        void onLocationChanged(AMapLocation aMapLocation);
    }
}
