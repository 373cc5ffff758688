/*
 * Writes a vector of 4-byte offsets to finished measurement tables; elements go in last to first
 * because the builder fills back to front, so data[0] reads first.
 */
package com.amap.location.gnss.encoder;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * FlatBuffers vector of measurement tables.
 */
public final class ListEncoder {

    public static int createMeasurementsVector(FlatBufferBuilder b, int[] data) {
        b.startVector(4, data.length, 4);
        for (int i = data.length - 1; i >= 0; i--) {
            b.addOffset(data[i]);
        }
        return b.endVector();
    }
}
