package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * Result text of a response that failed: refused by licence or key, or failed otherwise.
 */
public enum CityResultEnum {
    CITY("city"),
    FAILUR("failure");

    private final String value;

    CityResultEnum(String value) {
        this.value = value;
    }

    public final String getValue() {
        return value;
    }
}
