package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * Writes tables whose fields are all ints, one slot each in order.
 */
final class Fields {
    static int ints(FlatBufferBuilder b, int... values) {
        b.startTable(values.length);
        for (int i = 0; i < values.length; i++) {
            b.addInt(i, values[i], 0);
        }
        return b.endTable();
    }
}
