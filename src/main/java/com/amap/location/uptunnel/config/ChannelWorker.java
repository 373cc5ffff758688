/*
 * Counts events per integer id in the "count" table and turns the stored rows into count records
 * for upload. sendInt raises the matching row's value, or inserts a row at 1 stamped with the
 * current time when none exists. record reads one stored row back into a FlatBuffers count record
 * for the upload that ChannelSender runs.
 */
package com.amap.location.uptunnel.config;

import com.amap.location.support.AmapContext;
import com.amap.location.support.db.AmapContentValues;
import com.amap.location.support.db.IAmapCursor;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.upload.strategy.UploadStrategy;
import com.amap.location.uplink.TunnelState;
import com.amap.location.uptunnel.core.builder.CountRecordBuilder;
import com.amap.location.uptunnel.db.UptunnelDb;
import com.google.flatbuffers.FlatBufferBuilder;

/**
 * The up-tunnel's count channel: one row per counter id, its value raised by each count; uploaded as count records.
 */
public class ChannelWorker extends ChannelSender {
    public void init(TunnelState state, UploadStrategy config, AmapLooper looper) {
        // Passes the fixed value 1 to ChannelSender's init, between the strategy and the looper.
        init(state, config, 1, looper);
    }

    public void sendInt(int id) {
        String[] args = {String.valueOf(id)};
        // The counter id is matched against the type column; if several rows share one id, only
        // the first returned is raised.
        IAmapCursor cursor = UptunnelDb.getInstance().rawQuery("select ID, value from count where type = ?", "count",
                args);
        AmapContentValues values = new AmapContentValues();
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // Column 1 is value and column 0 is ID, as in the select; a row holding 4 is
                    // written back as 5.
                    values.put("value", cursor.getInt(1) + 1);
                    UptunnelDb.getInstance().update("count", values, "ID = ?", new String[]{cursor.getString(0)});
                    // Returning here skips the insert below, and the finally block still closes
                    // the cursor.
                    return;
                }
            } finally {
                cursor.close();
            }
        }
        // Reached when the cursor is null or has no row, so the first count for an id starts at 1.
        values.put("type", id);
        values.put("value", 1);
        values.put("time", AmapContext.getPlatformStatus().getCurrentTimeMillis());
        UptunnelDb.getInstance().insert("count", values);
    }

    @Override
    protected int record(FlatBufferBuilder builder, IAmapCursor cursor) {
        // Takes columns 1 and 2 as ints and column 3 as a long, the type, value and time that
        // sendInt stores, with column 0 left for ID.
        return CountRecordBuilder.createRecord(builder, cursor.getInt(1), cursor.getInt(2), cursor.getLong(3));
    }
}
