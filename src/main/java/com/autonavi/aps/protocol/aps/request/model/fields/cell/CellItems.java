/*
 * An ArrayList of neighbour CellItem objects; each subclass fixes the radio type at construction,
 * and every other field is public, mutable and 0 or false until set.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;

/**
 * Neighbour cells of a v5.5 request, one subtype per radio type (C=1, B=2, D=3, F=4, E=5).
 */
public final class CellItems extends ArrayList<CellItems.CellItem> {
    public static class CellItem {
        private final byte type;
        public boolean connected;
        public int lac;
        public int cid;
        public long age;
        public int signal;
        public byte value;
        public int mnc;
        public int radioType;
        public int psc;
        public int networkType;

        /**
         * The cast narrows the int to a byte; the subclasses pass only 1 to 5, which survive it
         * unchanged, whereas a value above 127 would turn into a negative type.
         */
        CellItem(int type) { this.type = (byte) type; }

        public final byte getType() { return type; }
        public final boolean isConnected() { return connected; }
        public final int getLac() { return lac; }
        public final int getCid() { return cid; }
        public final long getAge() { return age; }
        public final int getSignal() { return signal; }
        public final byte getValue() { return value; }
        public final int getMnc() { return mnc; }
        public final int getRadioType() { return radioType; }
        public final int getPsc() { return psc; }
        public final int getNetworkType() { return networkType; }
    }

    public static final class CellItemC extends CellItem { public CellItemC() { super(1); } }
    /**
     * Letter order and number order differ, so new CellItemB().getType() returns 2 while new
     * CellItemC().getType() returns 1.
     */
    public static final class CellItemB extends CellItem { public CellItemB() { super(2); } }
    public static final class CellItemD extends CellItem { public CellItemD() { super(3); } }
    public static final class CellItemF extends CellItem { public CellItemF() { super(4); } }
    public static final class CellItemE extends CellItem { public CellItemE() { super(5); } }
}
