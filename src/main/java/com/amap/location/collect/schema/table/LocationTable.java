/*
 * Root table of a collected FPS record. Writers build the location, cells and Wi-Fi objects first,
 * then call startLocationTable, the add methods and endLocationTable. Readers start at
 * getRootAsLocationTable and follow the accessors.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Root of a collected FPS record: location (0), cells (1), Wi-Fi (2).
 */
public final class LocationTable extends Table {
    public static LocationTable getRootAsLocationTable(ByteBuffer bb) {
        // Switches the caller's buffer to little-endian, the FlatBuffers byte order, and leaves it
        // switched after the call.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        LocationTable table = new LocationTable();
        // The four bytes at the buffer's position hold the root table's offset, counted from that
        // position.
        table.__reset(bb.getInt(bb.position()) + bb.position(), bb);
        return table;
    }

    public LocationRecord location() {
        int o = __offset(4);
        // Slot 0; __indirect follows the stored offset to the sub-table, and each call creates a
        // new accessor object.
        return o == 0 ? null : new LocationRecord().init(__indirect(o + bb_pos), bb);
    }

    public CellsMessage cells() {
        int o = __offset(6);
        return o == 0 ? null : new CellsMessage().init(__indirect(o + bb_pos), bb);
    }

    public WifiVector wifis() {
        int o = __offset(8);
        return o == 0 ? null : new WifiVector().init(__indirect(o + bb_pos), bb);
    }

    public static void startLocationTable(FlatBufferBuilder b) {
        // Three slots: location, cells and Wi-Fi. No other object may be built until
        // endLocationTable is called.
        b.startTable(3);
    }

    public static void addLocation(FlatBufferBuilder b, int offset) {
        b.addOffset(0, offset, 0);
    }

    public static void addCells(FlatBufferBuilder b, int offset) {
        b.addOffset(1, offset, 0);
    }

    public static void addWifis(FlatBufferBuilder b, int offset) {
        b.addOffset(2, offset, 0);
    }

    public static int endLocationTable(FlatBufferBuilder b) {
        return b.endTable();
    }
}
