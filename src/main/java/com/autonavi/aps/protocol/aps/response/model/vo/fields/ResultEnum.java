/*
 * Gives each result description a short code: OK is 0, LICENSE_LIMIT 1 and KEY_LIMIT 2.
 */
package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Result description codes of a response.
 */
public enum ResultEnum {
    OK((short) 0),
    LICENSE_LIMIT((short) 1),
    KEY_LIMIT((short) 2);

    private final Short code;

    ResultEnum(short code) {
        this.code = code;
    }

    public final Short getCode() {
        return code;
    }
}
