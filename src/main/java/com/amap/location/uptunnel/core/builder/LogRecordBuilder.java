package com.amap.location.uptunnel.core.builder;

import com.amap.api.col.nightmode.tc;
import com.amap.api.col.nightmode.td;

public final class LogRecordBuilder extends td{
    public static int createLog(tc builder, int id, int payload, long time) {
        builder.startObject(3);
        LogRecordBuilder.addTime(builder, time);
        LogRecordBuilder.addPayload(builder, payload);
        LogRecordBuilder.addId(builder, id);
        return LogRecordBuilder.endLog(builder);
    }

    public static void addPayload(tc builder, int payloadOffset) {
        builder.addOffset(1, payloadOffset, 0);
    }

    public static void addId(tc builder, int id) {
        builder.addInt(0, id, 0);
    }

    public static int createPayloadVector(tc builder, byte[] data) {
        builder.startVector(1, data.length, 1);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addByte(data[i]);
        }

        return builder.endVector();
    }

    public static void addTime(tc builder, long time) {
        builder.addLong(2, time, 0L);
    }

    public static int endLog(tc builder) {
        return builder.endObject();
    }

}
