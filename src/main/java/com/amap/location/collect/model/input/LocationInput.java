package com.amap.location.collect.model.input;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.List;

/**
 * What the collection takes with a GNSS fix: the access points of the last scan (and its time), the
 * connected one, the cells, and the state of Wi-Fi, network and airplane mode.
 */
public class LocationInput {
    public AmapLocation location;
    public List<AmapWifi> wifiList;
    public long connectedMac = -1;
    public boolean wifiAvailable;
    /** When the Wi-Fi scan was taken (wall clock ms), 0 when there was none. */
    public long timestamp;
    public byte networkType;
    public String networkOperator;
    public List<AmapCell> cells;
    public boolean airplaneModeOn;
}
