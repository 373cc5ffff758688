package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A neighbour reference: its type and table.
 */
public final class CellRef {
    public static int createCellRef(FlatBufferBuilder b, byte type, int cell) {
        b.startTable(2);
        b.addOffset(1, cell, 0);
        b.addByte(0, type, 0);
        return b.endTable();
    }
}
