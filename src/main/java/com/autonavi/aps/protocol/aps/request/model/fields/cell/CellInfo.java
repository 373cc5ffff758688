/*
 * An ArrayList of CellInfoBase objects whose radio type is set by subclass CellInfoTypeN to N, so
 * new CellInfoType3().getType() returns 3; other fields are public, mutable and start at false or
 * 0.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;

/**
 * Cell history of a v5.6 request, one subtype per radio type (1 to 5); type 2 is located by lac, cid and mcc.
 */
public final class CellInfo extends ArrayList<CellInfo.CellInfoBase> {
    public static class CellInfoBase {
        private final int type;
        public boolean valid;
        /**
         * cellId is a long while cid is an int; both exist on every entry whatever its type.
         */
        public long cellId;
        public int rssi;
        public int lac;
        public int cid;
        public int mcc;

        /**
         * Package-private: callers outside this package choose the type only by choosing a
         * subclass, and the final field keeps it fixed.
         */
        CellInfoBase(int type) { this.type = type; }

        public final int getType() { return type; }
        public final boolean isValid() { return valid; }
        public final long getCellId() { return cellId; }
        public final int getRssi() { return rssi; }
        public final int getLac() { return lac; }
        public final int getCid() { return cid; }
        public final int getMcc() { return mcc; }
    }

    public static final class CellInfoType1 extends CellInfoBase { public CellInfoType1() { super(1); } }
    public static final class CellInfoType2 extends CellInfoBase { public CellInfoType2() { super(2); } }
    public static final class CellInfoType3 extends CellInfoBase { public CellInfoType3() { super(3); } }
    public static final class CellInfoType4 extends CellInfoBase { public CellInfoType4() { super(4); } }
    public static final class CellInfoType5 extends CellInfoBase { public CellInfoType5() { super(5); } }
}
