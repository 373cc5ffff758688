/*
 * Turns each fix into a FlatBuffer location record while track collection is on, tagging it with
 * the count from the latest onSatellites call; that count is 0 until the first call.
 */
package com.amap.location.collect.builder;

import com.amap.location.collect.CollectConfig;
import com.amap.location.collect.data.LocationRecord;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.google.flatbuffers.FlatBufferBuilder;

import java.util.List;

/**
 * Builds track records: each GNSS fix with the number of satellites used, as a FlatBuffer location record.
 */
public class TrackWriter {
    private final CollectConfig.FpsConfig config;
    private int usedSatellites;

    public TrackWriter(CollectConfig.FpsConfig config) {
        this.config = config;
    }

    public void onSatellites(int used, float meanSnr, List<AmapSatellite> satellites) {
        usedSatellites = used;
    }

    public LocationRecord buildRecord(AmapLocation location) {
        // Returns null for a missing fix or when the config has track collection switched off, so
        // callers must cope with getting no record.
        if (location == null || !config.isTrackEnabled()) {
            return null;
        }
        FlatBufferBuilder builder = new FlatBufferBuilder(128);
        // The location UTC time fills both time slots. Coordinates are scaled by 1e6 and
        // truncated, so 116.3974 becomes 116397400. latitudeDegrees is the latitude cast to int,
        // so 39.9 gives 39, and accuracy, speed and bearing are truncated the same way.
        int record = com.amap.location.collect.schema.table.LocationRecord.createLocationRecord(builder,
                location.getLocationUtcTime(), location.getLocationUtcTime(), (int) (location.getLongitude() * 1e6),
                (int) (location.getLatitude() * 1e6), (int) location.getLatitude(), (int) location.getAccuracy(),
                (int) location.getSpeed(), (short) location.getBearing(), (byte) usedSatellites);
        builder.finish(record);
        return new LocationRecord(builder.sizedByteArray());
    }
}
