/*
 * Writes one satellite as a 9-slot table whose slot numbers follow the parameter order; floats and
 * ints go in before the byte flags to limit padding, and any value of 0 is left out and reads back
 * as 0.
 */
package com.amap.location.gnss.encoder;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * FlatBuffers table of one satellite of a GNSS status (fields in the order of createSatellite).
 */
public final class SatelliteEncoder {

    public static int createSatellite(FlatBufferBuilder b, byte usedInFix, int svid, float cn0, float elevation,
            float azimuth, int systemType, byte hasEphemeris, byte hasAlmanac, float carrierFrequencyHz) {
        b.startTable(9);
        b.addFloat(8, carrierFrequencyHz, 0);
        b.addInt(5, systemType, 0);
        b.addFloat(4, azimuth, 0);
        b.addFloat(3, elevation, 0);
        b.addFloat(2, cn0, 0);
        b.addInt(1, svid, 0);
        b.addByte(7, hasAlmanac, 0);
        b.addByte(6, hasEphemeris, 0);
        b.addByte(0, usedInFix, 0);
        return b.endTable();
    }
}
