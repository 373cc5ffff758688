/*
 * Answers questions about permissions, settings, screen and network state, and process importance.
 * It also delivers state changes to listeners on a looper.
 */
package com.amap.location.support.signal.status;

import com.amap.location.support.handler.AmapLooper;

/**
 * Permissions, settings and screen/network state of the phone.
 */
public interface IPhoneStatManager {
    /**
     * Which changes the listener hears is selected by its getAction bit mask.
     */
    boolean addStatusListener(PhoneStatListener listener, AmapLooper looper);

    boolean removeStatusListener(PhoneStatListener listener);

    boolean hasStoragePermission();

    boolean hasFineLocationPermission();

    boolean hasCoarseLocationPermission();

    /**
     * A separate check from the fine and coarse permission checks.
     */
    boolean hasLocationPermission();

    boolean hasReadPhoneStatePermission();

    boolean isAirplaneModeOn();

    boolean isLocationDim();

    boolean isScreenOn();

    boolean isLocationOn();

    boolean isActiveNetworkMetered();

    int getProcessImportance();
}
