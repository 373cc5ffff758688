/*
 * Holds a record's access points as a FlatBuffers table with a single vector of WifiEntry tables.
 * Build the vector with createEntriesVector before createWifiVector opens the table, because a
 * builder cannot nest objects.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The access points of a record.
 */
public final class WifiVector extends Table {
    WifiVector init(int pos, ByteBuffer bb) {
        __reset(pos, bb);
        return this;
    }

    public int entriesLength() {
        int o = __offset(4);
        return o == 0 ? 0 : __vector_len(o);
    }

    public WifiEntry entries(int j) {
        int o = __offset(4);
        // Each element is a 4-byte offset that __indirect follows, so callers must keep j below
        // entriesLength.
        return new WifiEntry().init(__indirect(__vector(o) + j * 4), bb);
    }

    public static int createEntriesVector(FlatBufferBuilder b, int[] offsets) {
        return b.createVectorOfTables(offsets);
    }

    public static int createWifiVector(FlatBufferBuilder b, int entries) {
        b.startTable(1);
        b.addOffset(0, entries, 0);
        return b.endTable();
    }
}
