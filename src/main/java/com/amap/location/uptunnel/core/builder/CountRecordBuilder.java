package com.amap.location.uptunnel.core.builder;

import com.amap.api.col.nightmode.tc;
import com.amap.api.col.nightmode.td;

public final class CountRecordBuilder extends td{
    public static int createRecord(tc builder,
                                   int type, int value, long time) {
        builder.startObject(3);
        CountRecordBuilder.addTime(builder, time);
        CountRecordBuilder.addValue(builder, value);
        CountRecordBuilder.addType(builder, type);
        return endRecord(builder);
    }

    public static void addValue(tc builder, int value) {
        builder.addInt(1,value, 0);
    }

    public static void addType(tc builder, int type) {
        builder.addInt(0, type, 0);
    }

    public static void addTime(tc builder, long time) {
        builder.addLong(2, time, 0L);
    }

    public static int endRecord(tc builder) {
        return builder.endObject();
    }
}
