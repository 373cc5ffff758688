/*
 * Static helpers for writing one FlatBuffers block table with four field slots: header (0), flag
 * (1), body (2) and footer (3). Child objects such as the header, body, footer and index vectors
 * must be created first. Then startBlock, the add calls, endBlock and finishBlock run in order,
 * because FlatBufferBuilder does not allow nested object construction.
 */
package com.amap.location.uptunnel.core.builder;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

public final class BlockBuilder extends Table {

    public BlockBuilder() {
    }

    public static void startBlock(FlatBufferBuilder builder) {
        builder.startTable(4);
    }

    public static void addBody(FlatBufferBuilder builder, int bodyOffset) {
        builder.addOffset(2, bodyOffset, 0);
    }

    public static void addFooter(FlatBufferBuilder builder, int footerOffset) {
        builder.addOffset(3, footerOffset, 0);
    }

    public static void finishBlock(FlatBufferBuilder builder, int offset) {
        builder.finish(offset);
    }

    public static void addHeader(FlatBufferBuilder builder, int headerOffset) {
        builder.addOffset(0, headerOffset, 0);
    }

    public static int createIndexVector2(FlatBufferBuilder builder, int[] data) {
        // Builds a vector of 4-byte offsets. The loop runs from last to first because
        // FlatBufferBuilder writes back to front, so data[0] ends up first.
        builder.startVector(4, data.length, 4);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }

    public static void addFlag(FlatBufferBuilder builder, byte flag) {
        // A flag of 0 equals the default, so it is not stored unless the builder forces defaults.
        builder.addByte(1, flag, 0);
    }

    public static int endBlock(FlatBufferBuilder builder) {
        return builder.endTable();
    }

    public static int createIndexVector(FlatBufferBuilder builder, int[] data) {
        builder.startVector(4, data.length, 4);

        for(int i = data.length - 1; i >= 0; --i) {
            builder.addOffset(data[i]);
        }

        return builder.endVector();
    }
}
