/*
 * Builds all six signal sources when the manager is constructed and returns those same instances
 * on every call. Whatever a caller registers on a source therefore stays on the one object that
 * every other caller also gets.
 */
package com.amap.location.signal;

import com.amap.location.signal.bluetooth.BluetoothDispatcher;
import com.amap.location.signal.cell.CellStatusDispatcher;
import com.amap.location.signal.gnss.GnssManagerImpl;
import com.amap.location.signal.sensor.SensorManagerImpl;
import com.amap.location.signal.status.PhoneStatDispatcher;
import com.amap.location.signal.wifi.WifiDispatcher;
import com.amap.location.support.signal.ISignalManager;
import com.amap.location.support.signal.bluetooth.IBluetoothManager;
import com.amap.location.support.signal.cell.ITelephonyManager;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.signal.sensor.ISensorManager;
import com.amap.location.support.signal.status.IPhoneStatManager;
import com.amap.location.support.signal.wifi.IWifiManager;

/**
 * The phone's signal sources, each a dispatcher that fans the system's callbacks out to the SDK.
 */
public class AmapSignalManager implements ISignalManager {
    /**
     * The fields are final and made in declaration order, so building a manager builds every
     * source, whether or not it is ever asked for.
     */
    private final IGnssManager gnss = new GnssManagerImpl();
    private final IPhoneStatManager phoneStat = new PhoneStatDispatcher();
    private final ITelephonyManager telephony = new CellStatusDispatcher();
    private final IWifiManager wifi = new WifiDispatcher();
    private final ISensorManager sensor = new SensorManagerImpl();
    private final IBluetoothManager bluetooth = new BluetoothDispatcher();

    /**
     * Returns the existing instance; no getter creates or replaces a source.
     */
    @Override
    public IGnssManager getGnss() {
        return gnss;
    }

    @Override
    public IPhoneStatManager getPhoneStat() {
        return phoneStat;
    }

    @Override
    public ITelephonyManager getTelephony() {
        return telephony;
    }

    @Override
    public IWifiManager getWifi() {
        return wifi;
    }

    @Override
    public ISensorManager getSensor() {
        return sensor;
    }

    @Override
    public IBluetoothManager getBluetooth() {
        return bluetooth;
    }
}
