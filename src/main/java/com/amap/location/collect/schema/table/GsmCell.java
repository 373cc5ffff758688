package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A GSM cell: mcc, mnc, lac, cid, signal, arfcn, bsic, asu, psc, timing advance (old-API cells carry four).
 */
public final class GsmCell {
    public static int createGsmCell(FlatBufferBuilder b, int lac, int cid, int signal, int psc) {
        return createGsmCell(b, 0, 0, lac, cid, signal, 0, 0, 0, psc, 0);
    }

    public static int createGsmCell(FlatBufferBuilder b, int mcc, int mnc, int lac, int cid, int signal, int arfcn,
            int bsic, int asu, int psc, int ta) {
        return Fields.ints(b, mcc, mnc, lac, cid, signal, arfcn, bsic, asu, psc, ta);
    }
}
