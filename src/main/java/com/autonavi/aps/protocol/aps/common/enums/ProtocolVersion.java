/*
 * Each constant pairs a numeric value, returned by getValue, with the version text returned by
 * toString; UNKNOWN's text is empty.
 */
package com.autonavi.aps.protocol.aps.common.enums;

/**
 * APS protocol versions, ordered by value; toString() is the "ver" request parameter.
 */
public enum ProtocolVersion {
    UNKNOWN(0, ""),
    V30(30, "3.0"),
    V55(55, "5.5"),
    V56(56, "5.6");

    private final int value;
    private final String text;

    ProtocolVersion(int value, String text) {
        this.value = value;
        this.text = text;
    }

    public final int getValue() {
        return value;
    }

    /**
     * Matches by text, not by number: "5.5" gives V55, but "55" or null give UNKNOWN. UNKNOWN
     * itself is skipped in the loop, so "" falls through to the UNKNOWN default.
     */
    public static ProtocolVersion fromValue(String text) {
        for (ProtocolVersion version : values()) {
            if (version != UNKNOWN && version.text.equals(text)) {
                return version;
            }
        }
        return UNKNOWN;
    }

    @Override
    public final String toString() {
        return text;
    }
}
