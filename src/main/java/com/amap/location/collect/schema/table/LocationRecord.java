/*
 * FlatBuffers table for one fix: createLocationRecord writes nine slots, and the accessors read
 * back the scaled longitude and latitude.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * The fix of a collected record: times, position times 1e6, whole latitude degrees, accuracy, speed, bearing, satellites.
 */
public final class LocationRecord extends Table {
    LocationRecord init(int pos, ByteBuffer bb) {
        __reset(pos, bb);
        return this;
    }

    public int longitude() {
        // Offset 8 is slot 2, which holds degrees times 1e6, so 116397400 means 116.3974; an
        // absent field reads as 0.
        int o = __offset(8);
        return o == 0 ? 0 : bb.getInt(o + bb_pos);
    }

    public int latitude() {
        // Offset 10 is slot 3, the latitude in the same scale.
        int o = __offset(10);
        return o == 0 ? 0 : bb.getInt(o + bb_pos);
    }

    public static int createLocationRecord(FlatBufferBuilder b, long utcTime, long locationUtcTime, int longitude,
            int latitude, int latitudeDegrees, int accuracy, int speed, short bearing, byte satellites) {
        // Slots are added from eight-byte down to one-byte fields, which keeps alignment padding
        // small. Any value equal to its default of 0 is skipped and reads back as 0.
        b.startTable(9);
        b.addLong(0, utcTime, 0);
        b.addLong(1, locationUtcTime, 0);
        b.addInt(2, longitude, 0);
        b.addInt(3, latitude, 0);
        b.addInt(4, latitudeDegrees, 0);
        b.addInt(5, accuracy, 0);
        b.addInt(6, speed, 0);
        b.addShort(7, bearing, 0);
        b.addByte(8, satellites, 0);
        return b.endTable();
    }
}
