package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * An NR cell: mcc, mnc, tac, pci, nci, signal, packed signal quality, nrarfcn.
 */
public final class NrCell {
    public static int createNrCell(FlatBufferBuilder b, int mcc, int mnc, int tac, int pci, long nci, int signal,
            int packed, int nrarfcn) {
        b.startTable(8);
        b.addLong(4, nci, 0);
        b.addInt(0, mcc, 0);
        b.addInt(1, mnc, 0);
        b.addInt(2, tac, 0);
        b.addInt(3, pci, 0);
        b.addInt(5, signal, 0);
        b.addInt(6, packed, 0);
        b.addInt(7, nrarfcn, 0);
        return b.endTable();
    }
}
