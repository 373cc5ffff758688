/*
 * FlatBuffers table for a record's cells: writers build the cell and neighbour vectors first, then
 * createCellsMessage stores them with source and extra, and readers get the vector lengths back.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The cells of a record: source (0), extra (1), cells (2), neighbour references (3).
 */
public final class CellsMessage extends Table {
    CellsMessage init(int pos, ByteBuffer bb) {
        __reset(pos, bb);
        return this;
    }

    public int cellsLength() {
        // Vtable offset 8 is slot 2, the cells vector; an absent vector reads as length 0.
        int o = __offset(8);
        return o == 0 ? 0 : __vector_len(o);
    }

    public int neighborsLength() {
        // Offset 10 is slot 3, the neighbour references.
        int o = __offset(10);
        return o == 0 ? 0 : __vector_len(o);
    }

    public static int createCellsVector(FlatBufferBuilder b, int[] offsets) {
        return b.createVectorOfTables(offsets);
    }

    public static int createNeighborsVector(FlatBufferBuilder b, int[] offsets) {
        return b.createVectorOfTables(offsets);
    }

    /**
     * Every offset passed in must already be finished, because FlatBuffers cannot build an object
     * while a table is open. An extra of 0 equals the default and is not written.
     */
    public static int createCellsMessage(FlatBufferBuilder b, int source, int extra, int cells, int neighbors) {
        b.startTable(4);
        b.addOffset(0, source, 0);
        b.addInt(1, extra, 0);
        b.addOffset(2, cells, 0);
        b.addOffset(3, neighbors, 0);
        return b.endTable();
    }
}
