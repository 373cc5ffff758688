/*
 * Plain description of one device sensor, filled once through the constructor. The fields stay
 * public and mutable, and nothing here checks ranges or units.
 */
package com.amap.location.support.bean.sensor;

/**
 * A sensor the phone has.
 */
public class AmapSensor {
    public int type;
    public String name;
    public String vendor;
    public float maximumRange;
    public float resolution;
    public int minDelay;

    public AmapSensor(int type, String name, String vendor, float maximumRange, float resolution, int minDelay) {
        this.type = type;
        this.name = name;
        this.vendor = vendor;
        this.maximumRange = maximumRange;
        this.resolution = resolution;
        this.minDelay = minDelay;
    }
}
