/*
 * A mutable holder shaped like CellData but with cid, a long age and signal in place of its
 * network codes; getters return the public fields as stored.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * The second serving cell of a v5.5 request.
 */
public final class CellData2 {
    public byte type;
    public int lac;
    public int cid;
    public long age;
    public int signal;
    public byte value;
    public int mnc;

    public final byte getType() { return type; }
    public final int getLac() { return lac; }
    public final int getCid() { return cid; }
    public final long getAge() { return age; }
    public final int getSignal() { return signal; }
    public final byte getValue() { return value; }
    public final int getMnc() { return mnc; }
}
