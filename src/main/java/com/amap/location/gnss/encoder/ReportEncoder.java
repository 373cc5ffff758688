/*
 * Builds a report root table field by field: call startReport, then any of the add methods, then
 * endReport. The measurements vector and the clock table must already be finished on the same
 * builder, since only their offsets are referenced here.
 */
package com.amap.location.gnss.encoder;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * FlatBuffers root table of a measurement report: 0 current time, 1 elapsed realtime, 2 measurements, 3 clock.
 */
public final class ReportEncoder {

    public static void startReport(FlatBufferBuilder b) {
        b.startTable(4);
    }

    public static void addCurrentTime(FlatBufferBuilder b, long time) {
        b.addLong(0, time, 0);
    }

    public static void addElapsedRealtime(FlatBufferBuilder b, long time) {
        b.addLong(1, time, 0);
    }

    public static void addMeasurements(FlatBufferBuilder b, int offset) {
        b.addOffset(2, offset, 0);
    }

    public static void addClock(FlatBufferBuilder b, int offset) {
        b.addOffset(3, offset, 0);
    }

    public static int endReport(FlatBufferBuilder b) {
        return b.endTable();
    }
}
