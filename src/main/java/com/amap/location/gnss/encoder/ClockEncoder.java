/*
 * Writes a GNSS clock as an 11-slot FlatBuffers table in which each slot number matches the
 * parameter's position in createClock. 8-byte values are added before 4-byte ones to keep padding
 * low, and a value equal to its default 0 is left out of the buffer and reads back as 0.
 */
package com.amap.location.gnss.encoder;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * FlatBuffers table of the GNSS receiver clock (fields in the order of createClock).
 */
public final class ClockEncoder {

    public static int createClock(FlatBufferBuilder b, double biasNanos, double biasUncertaintyNanos,
            double driftNanosPerSecond, double driftUncertaintyNanosPerSecond, long fullBiasNanos,
            int hardwareClockDiscontinuityCount, int leapSecond, long timeNanos, double timeUncertaintyNanos,
            long elapsedRealtimeNanos, double elapsedRealtimeUncertaintyNanos) {
        // No other table or vector may be open on b when this starts.
        b.startTable(11);
        b.addDouble(10, elapsedRealtimeUncertaintyNanos, 0);
        b.addLong(9, elapsedRealtimeNanos, 0);
        b.addDouble(8, timeUncertaintyNanos, 0);
        b.addLong(7, timeNanos, 0);
        b.addLong(4, fullBiasNanos, 0);
        b.addDouble(3, driftUncertaintyNanosPerSecond, 0);
        b.addDouble(2, driftNanosPerSecond, 0);
        b.addDouble(1, biasUncertaintyNanos, 0);
        b.addDouble(0, biasNanos, 0);
        b.addInt(6, leapSecond, 0);
        b.addInt(5, hardwareClockDiscontinuityCount, 0);
        return b.endTable();
    }
}
