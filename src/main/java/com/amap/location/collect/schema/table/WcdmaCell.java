package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A WCDMA cell: mcc, mnc, lac, cid, psc, signal, uarfcn, asu.
 */
public final class WcdmaCell {
    public static int createWcdmaCell(FlatBufferBuilder b, int mcc, int mnc, int lac, int cid, int psc, int signal,
            int uarfcn, int asu) {
        return Fields.ints(b, mcc, mnc, lac, cid, psc, signal, uarfcn, asu);
    }
}
