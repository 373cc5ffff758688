/*
 * A single mutable holder for the serving cell; fields are public and the getters return them as
 * stored.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * The serving cell of a v5.6 request; a CDMA cell also carries its position.
 */
public final class CellMainInfo {
    public byte type;
    public int cellMcc;
    public int mcc;
    public int cid;
    public int lac;
    /**
     * longitude and latitude are plain ints that stay 0 until written, whatever the cell type.
     */
    public int longitude;
    public int latitude;
    public int psc;
    public int signal;

    public final byte getType() { return type; }
    public final int getCellMcc() { return cellMcc; }
    public final int getMcc() { return mcc; }
    public final int getCid() { return cid; }
    public final int getLac() { return lac; }
    public final int getLongitude() { return longitude; }
    public final int getLatitude() { return latitude; }
    public final int getPsc() { return psc; }
    public final int getSignal() { return signal; }
}
