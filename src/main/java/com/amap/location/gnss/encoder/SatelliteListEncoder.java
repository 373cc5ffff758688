/*
 * Builds a GNSS status root. The satellite tables are made first and gathered with
 * createSatellitesVector; startSatelliteList, the add calls and endSatelliteList follow, because
 * no vector may be built while the table is open.
 */
package com.amap.location.gnss.encoder;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * FlatBuffers root table of a GNSS status: 0 current time, 1 elapsed realtime, 2 satellites.
 */
public final class SatelliteListEncoder {

    public static void startSatelliteList(FlatBufferBuilder b) {
        b.startTable(3);
    }

    public static void addCurrentTime(FlatBufferBuilder b, long time) {
        b.addLong(0, time, 0);
    }

    public static void addElapsedRealtime(FlatBufferBuilder b, long time) {
        b.addLong(1, time, 0);
    }

    public static void addSatellites(FlatBufferBuilder b, int offset) {
        b.addOffset(2, offset, 0);
    }

    public static int createSatellitesVector(FlatBufferBuilder b, int[] data) {
        b.startVector(4, data.length, 4);
        // Back to front, so data[0] becomes the first element.
        for (int i = data.length - 1; i >= 0; i--) {
            b.addOffset(data[i]);
        }
        return b.endVector();
    }

    public static int endSatelliteList(FlatBufferBuilder b) {
        return b.endTable();
    }
}
