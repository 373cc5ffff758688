package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A cell of the record: main flag, new-API flag, age, radio type (1 GSM, 2 CDMA, 3 LTE, 4 WCDMA, 5 NR), the cell.
 */
public final class CellEntry {
    public static int createCellEntry(FlatBufferBuilder b, byte main, byte newApi, short age, byte type, int cell) {
        b.startTable(5);
        b.addOffset(4, cell, 0);
        b.addShort(2, age, 0);
        b.addByte(0, main, 0);
        b.addByte(1, newApi, 0);
        b.addByte(3, type, 0);
        return b.endTable();
    }
}
