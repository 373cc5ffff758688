/*
 * An ArrayList of context positions, each a mutable holder whose getters return fields as stored;
 * type is an object reference and is null until assigned.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.context;

import java.util.ArrayList;

/**
 * Context positions of a request (degrees, radius in metres, seconds since the fix).
 */
public final class ContextLocations extends ArrayList<ContextLocations.ContextLocation> {
    public static final class ContextLocation {
        public double longitude;
        public double latitude;
        public int radius;
        public ContextType type;
        public int deltaTime;

        public final double getLongitude() { return longitude; }
        public final double getLatitude() { return latitude; }
        public final int getRadius() { return radius; }
        public final ContextType getType() { return type; }
        public final int getDeltaTime() { return deltaTime; }
    }

    /**
     * Wraps an int code; because the constructor takes a primitive, getCode never returns null
     * even though it is declared Integer.
     */
    public static final class ContextType {
        private final Integer code;

        public ContextType(int code) { this.code = code; }

        public final Integer getCode() { return code; }
    }
}
