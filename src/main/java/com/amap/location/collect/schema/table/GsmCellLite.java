package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A neighbour GSM-like cell reference: type, lac, cid, age in seconds.
 */
public final class GsmCellLite {
    public static int createGsmCellLite(FlatBufferBuilder b, byte type, int lac, int cid, short age) {
        b.startTable(4);
        b.addInt(1, lac, 0);
        b.addInt(2, cid, 0);
        b.addShort(3, age, 0);
        b.addByte(0, type, 0);
        return b.endTable();
    }
}
