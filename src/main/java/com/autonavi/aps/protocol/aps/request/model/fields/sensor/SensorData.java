/*
 * A plain holder of four int states; each field is public, starts at 0 and is returned unchanged
 * by its getter.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.sensor;

/**
 * Radio and network state of a v5.6 request.
 */
public final class SensorData {
    public int radioType;
    public int networkType;
    public int simState;
    public int dataState;

    public final int getRadioType() { return radioType; }
    public final int getNetworkType() { return networkType; }
    public final int getSimState() { return simState; }
    public final int getDataState() { return dataState; }
}
