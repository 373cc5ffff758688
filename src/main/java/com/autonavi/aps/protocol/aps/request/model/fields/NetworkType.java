/*
 * Names the client's network type with a one-byte code, and fromCode turns a received byte back
 * into a constant.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

public enum NetworkType {
    Undefined((byte) -1, "未定义"),
    Unknown((byte) 0, "未知"),
    Cellular((byte) 1, "蜂窝网络"),
    Wifi((byte) 2, "Wifi"),
    ;
    private byte code;
    private String description;

    NetworkType(byte code, String description) {
        this.code = code;
        this.description = description;
    }

    public final byte getCode() {
        return this.code;
    }

    public static NetworkType fromCode(byte code) {
        // Codes 0 to 2 map to their constants, and anything else, including -1, yields Undefined.
        switch (code) {
            case 1:
                return Cellular;
            case 2:
                return Wifi;
            case 0:
                return Unknown;
            default:
                return Undefined;
        }
    }
}
