/*
 * An ArrayList of CellEntry objects in which each entry's radio type is fixed by the subclass used
 * to create it; the other fields are public and mutable, starting at false or 0.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;

/**
 * Cell history of a v5.5 request, one subtype per radio type; type 2 (A) carries network codes.
 */
public final class CellEntries extends ArrayList<CellEntries.CellEntry> {
    public static class CellEntry {
        private final int type;
        public boolean connected;
        public long age;
        public int mnc;
        public int signal;
        public int cellMnc;
        public int mcc;
        public int areaCode;

        /**
         * Package-private, so code outside this package gets entries only from the five
         * subclasses, and the final type cannot change afterwards.
         */
        CellEntry(int type) { this.type = type; }

        public final int getType() { return type; }
        public final boolean isConnected() { return connected; }
        public final long getAge() { return age; }
        public final int getMnc() { return mnc; }
        public final int getSignal() { return signal; }
        public final int getCellMnc() { return cellMnc; }
        public final int getMcc() { return mcc; }
        public final int getAreaCode() { return areaCode; }
    }

    /**
     * Letters do not follow the numbers: B is 1, A is 2, C is 3, E is 4 and D is 5, so new
     * CellEntryD().getType() returns 5.
     */
    public static final class CellEntryA extends CellEntry { public CellEntryA() { super(2); } }
    public static final class CellEntryB extends CellEntry { public CellEntryB() { super(1); } }
    public static final class CellEntryC extends CellEntry { public CellEntryC() { super(3); } }
    public static final class CellEntryE extends CellEntry { public CellEntryE() { super(4); } }
    public static final class CellEntryD extends CellEntry { public CellEntryD() { super(5); } }
}
