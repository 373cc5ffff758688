/*
 * Delivers dispatched Bluetooth events to one listener, filtering by the listener's type mask.
 */
package com.amap.location.signal.bluetooth;

import com.amap.location.support.bean.bluetooth.AmapBluetooth;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.bluetooth.AmapBluetoothListener;

import java.util.List;

/**
 * 蓝牙监听器包装
 */
public class BluetoothListenerWrapper extends ListenerWrapper<AmapBluetoothListener> {

    public BluetoothListenerWrapper(AmapBluetoothListener listener, AmapLooper looper) {
        super(listener, looper);
    }

    @Override
    public void handleMessage(int msg, int listenerType, int arg2, Object obj) {
        if (msg == 1) {
            try {
                // Delivers only if the listener's mask holds every bit of the event type: mask 3
                // receives type 2, mask 1 does not.
                if ((getListener().getBluetoothType() & listenerType) == listenerType) {
                    List<AmapBluetooth> bluetoothList = null;
                    // A payload that is not a List reaches the listener as null.
                    if (obj instanceof List) {
                        bluetoothList = (List<AmapBluetooth>) obj;
                    }
                    getListener().onBluetoothChanged(listenerType, bluetoothList);
                }
            } catch (Exception e) {
                // Exceptions from the listener are logged and dropped, so one failing listener
                // does not propagate out of this handler.
                ALLog.e("BluetoothListenerWrapper", e);
            }
        }
    }
}
