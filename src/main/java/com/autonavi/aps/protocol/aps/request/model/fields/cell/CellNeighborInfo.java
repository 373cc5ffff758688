/*
 * A mutable holder whose public fields start at 0 and are returned unchanged; psc is a byte here,
 * limited to -128 to 127, while lac and rssi are ints.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * The second serving cell of a v5.6 request (dual SIM).
 */
public final class CellNeighborInfo {
    public byte type;
    public int mcc;
    public int mnc;
    public long cellId;
    public int lac;
    public byte psc;
    public int rssi;

    public final byte getType() { return type; }
    public final int getMcc() { return mcc; }
    public final int getMnc() { return mnc; }
    public final long getCellId() { return cellId; }
    public final int getLac() { return lac; }
    public final byte getPsc() { return psc; }
    public final int getRssi() { return rssi; }
}
