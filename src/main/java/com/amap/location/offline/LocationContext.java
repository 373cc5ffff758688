package com.amap.location.offline;

/**
 * Coordinate system of the caller (4: cached positions are converted before use) and its converter.
 */
public class LocationContext {
    public int coordType;
    public CoordConverter coordConverter;

    public interface CoordConverter {
        /** {latitude, longitude} in, converted {latitude, longitude} out. */
        double[] convert(double[] latLng);
    }
}
