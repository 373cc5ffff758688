/*
 * Immutable snapshot of one satellite from a status report. Every field is final and is set only
 * by the constructor, and the getters read the values back unchanged, except that the carrier
 * frequency getter depends on its flag.
 */
package com.amap.location.support.bean.gnss;

/**
 * One satellite of a GNSS status report.
 */
public class AmapSatellite {
    private final int systemType;
    private final int svid;
    private final float cn0;
    private final boolean usedInFix;
    private final float elevation;
    private final float azimuth;
    private final boolean hasEphemeris;
    private final boolean hasAlmanac;
    private final boolean hasCarrierFrequency;
    private final float carrierFrequencyHz;

    /**
     * Values are stored as given, with no range or unit checks. Elevation, azimuth and cn0 keep
     * whatever units the caller supplies.
     */
    public AmapSatellite(int systemType, int svid, float cn0, boolean usedInFix, float elevation, float azimuth,
            boolean hasEphemeris, boolean hasAlmanac, boolean hasCarrierFrequency, float carrierFrequencyHz) {
        this.systemType = systemType;
        this.svid = svid;
        this.cn0 = cn0;
        this.usedInFix = usedInFix;
        this.elevation = elevation;
        this.azimuth = azimuth;
        this.hasEphemeris = hasEphemeris;
        this.hasAlmanac = hasAlmanac;
        this.hasCarrierFrequency = hasCarrierFrequency;
        this.carrierFrequencyHz = carrierFrequencyHz;
    }

    /** The constellation, as GnssStatus numbers it. */
    public int getSystemType() {
        return systemType;
    }

    public int getSvid() {
        return svid;
    }

    public float getCn0() {
        return cn0;
    }

    public boolean isUsedInFix() {
        return usedInFix;
    }

    public float getElevation() {
        return elevation;
    }

    public float getAzimuth() {
        return azimuth;
    }

    public boolean isHasEphemeris() {
        return hasEphemeris;
    }

    public boolean isHasAlmanac() {
        return hasAlmanac;
    }

    public boolean isHasCarrierFrequency() {
        return hasCarrierFrequency;
    }

    /**
     * Returns -1 when no carrier frequency was reported, so callers need not check
     * isHasCarrierFrequency first. The stored value is ignored in that case: with
     * hasCarrierFrequency false and 1575.42e6 stored, the result is still -1.
     */
    public float getCarrierFrequencyHz() {
        return hasCarrierFrequency ? carrierFrequencyHz : -1;
    }
}
