/*
 * Delivers Bluetooth scan results to an AmapIBeaconListener: a message with what 1 becomes one
 * onBluetoothChanged call, with the type passed through and the object handed on as the list of
 * AmapBluetooth beans.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.bluetooth.AmapIBeaconListener;

import java.util.List;

public class IBeaconListenerWrapper extends ListenerWrapper<AmapIBeaconListener> {
    public IBeaconListenerWrapper(AmapIBeaconListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(int what, int type, int arg2, Object obj) {
        // Any other what code is dropped without a call.
        if (what == 1) {
            // An object that is not a List reaches the listener as null instead of failing the
            // cast; the list's elements are not checked.
            getListener().onBluetoothChanged(type, obj instanceof List ? (List<AmapBluetooth>) obj : null);
        }
    }
}
