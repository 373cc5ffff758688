package com.amap.location.support.bean;

import com.amap.location.support.bean.cell.AmapCell;
import com.amap.location.support.bean.wifi.AmapWifi;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio fingerprint of one moment: cells, access points and a few sensor values.
 */
public class AmapFps {
    public List<AmapCell> cells = new ArrayList<AmapCell>();
    public AmapCell mainCell;
    public long cellUpdateSystemTime;
    public String networkOperator;
    public List<AmapWifi> wifis = new ArrayList<AmapWifi>();
    public AmapWifi mainWifi;
    public long wifiUpdateSystemTime;
    public float pressureSensorValue;
    public float lightSensorValue;
    /** Satellites above C/N0 0 and above 20. */
    public int[] cn0Count = new int[2];
}
