/*
 * Maps the request's location type to a one-byte code, with Undefined (-1) as the fallback for
 * unknown codes.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * 定位类型 ：0=真实定位 1=模拟GPS
 */
public enum LocationType {
    Undefined((byte) -1, "未定义"),
    Real((byte) 0, "真实定位"),
    Mocking((byte) 1, "模拟GPS"),
    ;

    private byte code;
    private String description;

    LocationType(byte code, String description) {
        this.code = code;
        this.description = description;
    }

    public final byte getCode() {
        return this.code;
    }

    /**
     * Widens the byte code to int, so Undefined reads as -1.
     */
    public final int getValue() {
        return this.code;
    }

    public static LocationType fromCode(byte code) {
        // Only 0 and 1 are recognised, so fromCode(5) returns Undefined.
        switch (code) {
            case 1:
                return Mocking;
            case 0:
                return Real;
            default:
                return Undefined;
        }
    }
}
