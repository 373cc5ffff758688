package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * A point of interest near the position.
 */
public class PoiField {
    protected String poiName;

    public final String getPoiName() {
        return poiName;
    }
}
