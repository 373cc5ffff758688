/*
 * An ArrayList of CellListItem holders in insertion order; each has a long cellId and int lac, psc
 * and rssi, all 0 until set and returned as stored.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.cell;

import java.util.ArrayList;

/**
 * Auxiliary cells of a v5.6 request.
 */
public final class CellList extends ArrayList<CellList.CellListItem> {
    public static final class CellListItem {
        public long cellId;
        public int lac;
        public int psc;
        public int rssi;

        public final long getCellId() { return cellId; }
        public final int getLac() { return lac; }
        public final int getPsc() { return psc; }
        public final int getRssi() { return rssi; }
    }
}
