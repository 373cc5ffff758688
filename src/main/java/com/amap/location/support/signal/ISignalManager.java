/*
 * Gives access to each of the phone's signal sources through its own manager interface, one getter
 * per source.
 */
package com.amap.location.support.signal;

import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.wifi.IWifiManager;

/**
 * Every signal source of the phone.
 */
public interface ISignalManager {
    IGnssManager getGnss();

    IPhoneStatManager getPhoneStat();

    ITelephonyManager getTelephony();

    IWifiManager getWifi();

    ISensorManager getSensor();

    IBluetoothManager getBluetooth();
}
