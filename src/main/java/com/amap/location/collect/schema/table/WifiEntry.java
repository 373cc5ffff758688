/*
 * Reads and writes one access point as a FlatBuffers table with six field slots. createWifiEntry
 * builds the table inside an open builder and returns its offset, and init with mac reads a table
 * back from a buffer.
 */
package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;
import com.google.flatbuffers.Table;

import java.nio.ByteBuffer;

/**
 * An access point: connected, MAC, RSSI, SSID, freshness, frequency.
 */
public final class WifiEntry extends Table {
    WifiEntry init(int pos, ByteBuffer bb) {
        __reset(pos, bb);
        return this;
    }

    public long mac() {
        // Vtable offset 6 is slot 1, the slot createWifiEntry writes mac into, and 0 means the
        // field is absent.
        int o = __offset(6);
        return o == 0 ? 0 : bb.getLong(o + bb_pos);
    }

    public static int createWifiEntry(FlatBufferBuilder b, boolean connected, long mac, short rssi, int ssid,
            int freshness, short frequency) {
        b.startTable(6);
        // Fields go in largest first for alignment, while slot numbers keep schema order.
        b.addLong(1, mac, 0);
        b.addOffset(3, ssid, 0);
        b.addInt(4, freshness, 0);
        b.addShort(2, rssi, 0);
        b.addShort(5, frequency, 0);
        b.addBoolean(0, connected, false);
        return b.endTable();
    }
}
