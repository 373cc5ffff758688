/*
 * Reaches the package manager and the system location service through whatever context
 * ContextProvider gives at the moment of each call. Nothing is cached: every method looks its
 * service up again, so a changed context is picked up at once. The single shared instance holds no
 * state; getPackageManager is static, and the other methods go through getInstance.
 */
package com.amap.location.signal.impl.proxy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.amap.location.runtime.ContextProvider;

import java.util.List;

/**
 * The package manager and the system location service, as the Bluetooth scanners and the
 * fake-location discern read them.
 */
public class LocationManagerProxy {
    private static final LocationManagerProxy INSTANCE = new LocationManagerProxy();

    public static LocationManagerProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Read fresh from the current context on each call instead of being held.
     */
    public static PackageManager getPackageManager() {
        return ContextProvider.getContext().getPackageManager();
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        return getPackageManager().getInstalledPackages(flags);
    }

    /**
     * Throws NameNotFoundException when no package has that name, so callers must catch it.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Lint's permission check is silenced here; without location permission the platform call
     * throws SecurityException.
     */
    @SuppressLint("MissingPermission")
    public Location getLastKnownLocation(String provider) {
        LocationManager manager = (LocationManager) ContextProvider.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        return manager.getLastKnownLocation(provider);
    }
}
