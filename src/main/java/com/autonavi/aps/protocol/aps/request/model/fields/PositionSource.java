/*
 * Lists where a position came from, each with a one-byte code, and offers no lookup from code back
 * to constant.
 */
package com.autonavi.aps.protocol.aps.request.model.fields;

/**
 * 位置源：0=无 1=硬件 2=第三方
 */
public enum PositionSource {
    Undefined((byte) -1, "未定义"),
    None((byte) 0, "没有"),
    Hardware((byte) 1, "硬件"),
    ThirdParty((byte) 2, "第三方"),
    ;

    private byte code;
    private String description;

    PositionSource(byte code, String description) {
        this.code = code;
        this.description = description;
    }

    public final byte getCode() {
        return this.code;
    }

    /**
     * Returns the same code widened to int, so Undefined gives -1.
     */
    public final int getValue() {
        return this.code;
    }
}
