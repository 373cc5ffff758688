/*
 * Writes one raw measurement as a 20-slot FlatBuffers table; each slot number equals the
 * parameter's position in createMeasurement, so cn0DbHz is slot 8 and svid is slot 18. Fields are
 * added largest first, doubles and longs before ints and the float, so padding stays small; the
 * order of adds does not change the layout readers see.
 */
package com.amap.location.gnss.encoder;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * FlatBuffers table of one raw GNSS measurement (fields in the order of createMeasurement).
 */
public final class MeasurementEncoder {

    public static int createMeasurement(FlatBufferBuilder b, int accumulatedDeltaRangeState,
            double accumulatedDeltaRangeMeters, double accumulatedDeltaRangeUncertaintyMeters,
            double automaticGainControlLevelDb, float carrierFrequencyHz, long carrierCycles, double carrierPhase,
            double carrierPhaseUncertainty, double cn0DbHz, int codeType, int constellationType,
            int multipathIndicator, double pseudorangeRateMetersPerSecond,
            double pseudorangeRateUncertaintyMetersPerSecond, long receivedSvTimeNanos,
            long receivedSvTimeUncertaintyNanos, double snrInDb, int state, int svid, double timeOffsetNanos) {
        // Each add with default 0 skips the field when the value is 0, so an svid of 0 or a zero
        // C/N0 takes no space and reads back as 0.
        b.startTable(20);
        b.addDouble(19, timeOffsetNanos, 0);
        b.addDouble(16, snrInDb, 0);
        b.addLong(15, receivedSvTimeUncertaintyNanos, 0);
        b.addLong(14, receivedSvTimeNanos, 0);
        b.addDouble(13, pseudorangeRateUncertaintyMetersPerSecond, 0);
        b.addDouble(12, pseudorangeRateMetersPerSecond, 0);
        b.addDouble(8, cn0DbHz, 0);
        b.addDouble(7, carrierPhaseUncertainty, 0);
        b.addDouble(6, carrierPhase, 0);
        b.addLong(5, carrierCycles, 0);
        b.addDouble(3, automaticGainControlLevelDb, 0);
        b.addDouble(2, accumulatedDeltaRangeUncertaintyMeters, 0);
        b.addDouble(1, accumulatedDeltaRangeMeters, 0);
        b.addInt(18, svid, 0);
        b.addInt(17, state, 0);
        b.addInt(11, multipathIndicator, 0);
        b.addInt(10, constellationType, 0);
        b.addOffset(9, codeType, 0);
        b.addFloat(4, carrierFrequencyHz, 0);
        b.addInt(0, accumulatedDeltaRangeState, 0);
        return b.endTable();
    }
}
