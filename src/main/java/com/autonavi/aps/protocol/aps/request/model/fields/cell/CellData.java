/*
 * A single mutable holder for the serving cell; fields are public, start at 0 and are returned as
 * stored by the getters.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

/**
 * The serving cell of a v5.5 request with its network codes.
 */
public final class CellData {
    /**
     * type and value are bytes, so they hold only -128 to 127, unlike the int fields beside them.
     */
    public byte type;
    public int lac;
    public int areaCode;
    public int mnc;
    public int mcc;
    public int homeFlag;
    public int nearby;
    public byte value;
    public int cellMnc;

    public final byte getType() { return type; }
    public final int getLac() { return lac; }
    public final int getAreaCode() { return areaCode; }
    public final int getMnc() { return mnc; }
    public final int getMcc() { return mcc; }
    public final int getHomeFlag() { return homeFlag; }
    public final int getNearby() { return nearby; }
    public final byte getValue() { return value; }
    public final int getCellMnc() { return cellMnc; }
}
