package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * An LTE cell: mcc, mnc, tac, ci, pci, signal, earfcn, packed signal quality, timing advance.
 */
public final class LteCell {
    public static int createLteCell(FlatBufferBuilder b, int mcc, int mnc, int tac, int ci, int pci, int signal,
            int earfcn, int packed, int ta) {
        return Fields.ints(b, mcc, mnc, tac, ci, pci, signal, earfcn, packed, ta);
    }
}
