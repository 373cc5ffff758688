package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A neighbour CDMA cell reference: type, sid, nid, bid, age in seconds.
 */
public final class CdmaCellLite {
    public static int createCdmaCellLite(FlatBufferBuilder b, byte type, int sid, int nid, int bid, short age) {
        b.startTable(5);
        b.addInt(1, sid, 0);
        b.addInt(2, nid, 0);
        b.addInt(3, bid, 0);
        b.addShort(4, age, 0);
        b.addByte(0, type, 0);
        return b.endTable();
    }
}
