package com.amap.location.uptunnel.core.builder;

import com.amap.api.col.nightmode.tc;
import com.amap.api.col.nightmode.td;

public final class BlockBuilder extends td{

    public BlockBuilder() {
    }

    public static void startBlock(tc builder) {
        builder.startObject(4);
    }

    public static void addBody(tc builder, int bodyOffset) {
        builder.addOffset(2, bodyOffset, 0);
    }

    public static void addFooter(tc builder, int footerOffset) {
        builder.addOffset(3, footerOffset, 0);
    }

    public static void finishBlock(tc builder, int offset) {
        builder.finish(offset);
    }

    public static void addHeader(tc builder, int headerOffset) {
        builder.addOffset(0, headerOffset, 0);
    }

    public static int createIndexVector2(tc builder, int[] data) {
        builder.startVector(4, data.length, 4);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }

    public static void addFlag(tc builder, byte flag) {
        builder.addByte(1, flag, 0);
    }

    public static int endBlock(tc builder) {
        return builder.endObject();
    }

    public static int createIndexVector(tc builder, int[] data) {
        builder.startVector(4, data.length, 4);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }
}
