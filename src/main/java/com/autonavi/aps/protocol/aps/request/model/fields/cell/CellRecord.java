/*
 * An ArrayList of neighbour CellRecordBase objects, each subclass CellRecordTypeN fixing the radio
 * type to N; other fields are public, mutable and false or 0 until set.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;

/**
 * Neighbour cells of a v5.6 request, one subtype per radio type (1 to 5).
 */
public final class CellRecord extends ArrayList<CellRecord.CellRecordBase> {
    public static class CellRecordBase {
        private final byte type;
        public boolean valid;
        public int mcc;
        public int mnc;
        /**
         * cellId is a long, and psc is held in a byte, unlike the int signal, ta and ber fields.
         */
        public long cellId;
        public int lac;
        public byte psc;
        public int rssi;
        public int signal;
        public int ta;
        public int ber;

        /**
         * Package-private, so code outside this package gets records only through the subclasses;
         * the cast to byte keeps the 1 to 5 they pass unchanged.
         */
        CellRecordBase(int type) { this.type = (byte) type; }

        public final byte getType() { return type; }
        public final boolean isValid() { return valid; }
        public final int getMcc() { return mcc; }
        public final int getMnc() { return mnc; }
        public final long getCellId() { return cellId; }
        public final int getLac() { return lac; }
        public final byte getPsc() { return psc; }
        public final int getRssi() { return rssi; }
        public final int getSignal() { return signal; }
        public final int getTa() { return ta; }
        public final int getBer() { return ber; }
    }

    public static final class CellRecordType1 extends CellRecordBase { public CellRecordType1() { super(1); } }
    public static final class CellRecordType2 extends CellRecordBase { public CellRecordType2() { super(2); } }
    public static final class CellRecordType3 extends CellRecordBase { public CellRecordType3() { super(3); } }
    public static final class CellRecordType4 extends CellRecordBase { public CellRecordType4() { super(4); } }
    public static final class CellRecordType5 extends CellRecordBase { public CellRecordType5() { super(5); } }
}
