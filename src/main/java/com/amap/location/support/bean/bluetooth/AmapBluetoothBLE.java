/*
 * A BLE device that adds transmit power and raw advertisement bytes.
 */
package com.amap.location.support.bean.bluetooth;

public class AmapBluetoothBLE extends AmapBluetooth {
    public int txPower;
    /** The raw advertisement. */
    public byte[] bytes;
}
