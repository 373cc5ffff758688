package com.amap.location.collect.schema.table;

import com.google.flatbuffers.FlatBufferBuilder;

/**
 * A CDMA cell: sid, nid, bid, base station latitude and longitude, signal, asu.
 */
public final class CdmaCell {
    public static int createCdmaCell(FlatBufferBuilder b, int sid, int nid, int bid, int lat, int lon, int signal) {
        return Fields.ints(b, sid, nid, bid, lat, lon, signal);
    }

    public static int createCdmaCell(FlatBufferBuilder b, int sid, int nid, int bid, int lat, int lon, int signal,
            int asu) {
        return Fields.ints(b, sid, nid, bid, lat, lon, signal, asu);
    }
}
