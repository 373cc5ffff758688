/*
 * A single mutable holder for the connected access point; getters return the public fields as
 * stored.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.wifi;

/**
 * The connected access point of a request.
 */
public final class WifiScanInfo {
    public WifiMac bssid;
    public int rssi;
    public String ssid;
    public int frequency;
    public boolean hidden;
    /**
     * capability is a short, holding -32768 to 32767; hidden and connected start false and the
     * other numbers 0.
     */
    public short capability;
    public int age;
    public boolean connected;

    public final WifiMac getBssid() { return bssid; }
    public final int getRssi() { return rssi; }
    public final String getSsid() { return ssid; }
    public final int getFrequency() { return frequency; }
    public final boolean isHidden() { return hidden; }
    public final short getCapability() { return capability; }
    public final int getAge() { return age; }
    public final boolean isConnected() { return connected; }
}
