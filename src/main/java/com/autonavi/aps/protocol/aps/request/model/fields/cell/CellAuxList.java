/*
 * An ArrayList of CellAuxEntry holders kept in insertion order; each entry's public fields start
 * at 0 and are returned unchanged by its getters.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;

/**
 * Auxiliary cells of a v5.5 request.
 */
public final class CellAuxList extends ArrayList<CellAuxList.CellAuxEntry> {
    public static final class CellAuxEntry {
        public long age;
        public int signal;
        public int value;
        public int mnc;

        public final long getAge() { return age; }
        public final int getSignal() { return signal; }
        public final int getValue() { return value; }
        public final int getMnc() { return mnc; }
    }
}
