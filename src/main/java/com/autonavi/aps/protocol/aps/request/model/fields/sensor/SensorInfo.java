package com.autonavi.aps.protocol.aps.request.model.fields.sensor;

/**
 * CDMA system, network and base station ids with the station longitude, of a v5.5 request.
 */
public final class SensorInfo {
    public int sid;
    public int nid;
    public int bid;
    public int longitude;

    public final int getSid() { return sid; }
    public final int getNid() { return nid; }
    public final int getBid() { return bid; }
    public final int getLongitude() { return longitude; }
}
