package com.amap.location.support.location;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * Receives what a locator produces: its fixes, fixes of a secondary source, and status.
 */
public abstract class AbstractLocationCallback {
    public abstract void onLocationChanged(AmapLocation location);

    public abstract void onSubLocationChanged(AmapLocation location);

    public abstract void onStatusChanged(String provider, int status);

    public void onProviderEnabled(String provider) {
    }

    public void onProviderDisabled(String provider) {
    }
}
