// Stand-in for the location client SDK: a thin adapter over Android's location service that hands fixes to listeners.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.location.support.signal.sensor.ISensorListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final List<AMapLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final List<ISensorListener> sensorListeners = new CopyOnWriteArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private volatile AMapLocation lastLocation;
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The platform fix is passed on as it is. The offset, address, mode and timeout
            // options are not applied, so coordinates stay in Android's WGS-84 and no address is
            // filled in. The SDK by default returns offset coordinates with an address.
            deliver(new AMapLocation(location));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new IllegalArgumentException("Context is null");
        }
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option.clone();
            if (started) {
                stopLocation();
                startLocation();
            }
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void startLocation() {
        if (started || locationManager == null) {
            return;
        }
        started = true;
        boolean requested = false;
        SecurityException denied = null;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, option.getInterval(), 0f, platformListener,
                            Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException e) {
                denied = e;
            }
        }
        if (!requested && denied != null) {
            AMapLocation error = new AMapLocation("lbs");
            error.setErrorCode(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION);
            error.setErrorInfo(String.valueOf(denied.getMessage()));
            started = false;
            deliver(error);
        }
    }

    public synchronized void stopLocation() {
        if (!started) {
            return;
        }
        started = false;
        try {
            locationManager.removeUpdates(platformListener);
        } catch (Exception e) {
            // nothing registered
        }
    }

    public AMapLocation getLastKnownLocation() {
        if (lastLocation != null) {
            return lastLocation.clone();
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                Location l = locationManager.getLastKnownLocation(provider);
                if (l != null) {
                    return new AMapLocation(l);
                }
            } catch (Exception e) {
                // no permission or no provider
            }
        }
        return null;
    }

    public void addSensorListener(ISensorListener listener) {
        if (listener != null && !sensorListeners.contains(listener)) {
            sensorListeners.add(listener);
        }
    }

    public void removeSensorListener(ISensorListener listener) {
        sensorListeners.remove(listener);
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
        sensorListeners.clear();
    }

    private void deliver(AMapLocation location) {
        if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
            lastLocation = location;
        }
        if (option.isOnceLocation()) {
            stopLocation();
        }
        for (AMapLocationListener l : listeners) {
            l.onLocationChanged(location.clone());
        }
    }
}
