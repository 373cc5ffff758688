/*
 * Writes one FlatBuffers count record table with type (slot 0), value (slot 1) and time (slot 2).
 */
package com.amap.location.uptunnel.core.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class CountRecordBuilder extends Table {
    /**
     * Adds the 8-byte time before the 4-byte ints, which keeps padding small. Slot numbers, not
     * call order, decide the field layout.
     */
    public static int createRecord(FlatBufferBuilder builder,
                                   int type, int value, long time) {
        builder.startTable(3);
        CountRecordBuilder.addTime(builder, time);
        CountRecordBuilder.addValue(builder, value);
        CountRecordBuilder.addType(builder, type);
        return endRecord(builder);
    }

    public static void addValue(FlatBufferBuilder builder, int value) {
        // A value or type of 0 matches the default and is left out of the table.
        builder.addInt(1,value, 0);
    }

    public static void addType(FlatBufferBuilder builder, int type) {
        builder.addInt(0, type, 0);
    }

    public static void addTime(FlatBufferBuilder builder, long time) {
        builder.addLong(2, time, 0L);
    }

    public static int endRecord(FlatBufferBuilder builder) {
        return builder.endTable();
    }
}
