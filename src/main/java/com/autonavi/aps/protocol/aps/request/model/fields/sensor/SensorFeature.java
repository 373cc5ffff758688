/*
 * Holds four integer sensor readings for a request. Every field is public and has a getter, but
 * only three have setters, so movingStatus can only be written directly.
 */
package com.autonavi.aps.protocol.aps.request.model.fields.sensor;

public final class SensorFeature {
    /**
     * Every field defaults to 0, and no setter checks its range.
     */
    public int lux;

    public int satelliteSnr0;

    public int satelliteSnr20;

    public int movingStatus;

    public final int getLux() {
        return this.lux;
    }

    public final int getSatelliteSnr0() {
        return this.satelliteSnr0;
    }

    public final int getSatelliteSnr20() {
        return this.satelliteSnr20;
    }

    public final int getMovingStatus() {
        return this.movingStatus;
    }

    /**
     * Prints all four fields, including movingStatus, in declaration order.
     */
    public final String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("SensorFeature{");
        sb.append("lux=").append(this.lux);
        sb.append(", satelliteSnr0=").append(this.satelliteSnr0);
        sb.append(", satelliteSnr20=").append(this.satelliteSnr20);
        sb.append(", movingStatus=").append(this.movingStatus);
        sb.append('}');
        return sb.toString();
    }

    public final void setLux(int lux) {
        this.lux = lux;
    }

    public final void setSatelliteSnr0(int satelliteSnr0) {
        this.satelliteSnr0 = satelliteSnr0;
    }

    public final void setSatelliteSnr20(int satelliteSnr20) {
        this.satelliteSnr20 = satelliteSnr20;
    }
}
