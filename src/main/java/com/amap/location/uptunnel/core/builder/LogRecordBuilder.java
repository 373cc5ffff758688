/*
 * Writes one FlatBuffers log record table with id (slot 0), payload byte vector (slot 1) and time
 * (slot 2). createPayloadVector must run before createLog, since the payload is passed in as an
 * offset.
 */
package com.amap.location.uptunnel.core.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class LogRecordBuilder extends Table {
    /**
     * payload is the offset returned by createPayloadVector, not raw data. The long is added first
     * to keep padding small.
     */
    public static int createLog(FlatBufferBuilder builder, int id, int payload, long time) {
        builder.startTable(3);
        LogRecordBuilder.addTime(builder, time);
        LogRecordBuilder.addPayload(builder, payload);
        LogRecordBuilder.addId(builder, id);
        return LogRecordBuilder.endLog(builder);
    }

    public static void addPayload(FlatBufferBuilder builder, int payloadOffset) {
        builder.addOffset(1, payloadOffset, 0);
    }

    public static void addId(FlatBufferBuilder builder, int id) {
        builder.addInt(0, id, 0);
    }

    public static int createPayloadVector(FlatBufferBuilder builder, byte[] data) {
        builder.startVector(1, data.length, 1);

        // Adds bytes from last to first because the builder grows backwards, so the vector reads
        // in the original order.
        for(int i = data.length - 1; i >= 0; --i) {
            builder.addByte(data[i]);
        }

        return builder.endVector();
    }

    public static void addTime(FlatBufferBuilder builder, long time) {
        builder.addLong(2, time, 0L);
    }

    public static int endLog(FlatBufferBuilder builder) {
        return builder.endTable();
    }

}
