package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A neighbour NR cell reference: type, tac, nci, age in seconds.
 */
public final class NrCellLite {
    public static int createNrCellLite(FlatBufferBuilder b, byte type, int tac, long nci, short age) {
        b.startTable(4);
        b.addLong(2, nci, 0);
        b.addInt(1, tac, 0);
        b.addShort(3, age, 0);
        b.addByte(0, type, 0);
        return b.endTable();
    }
}
