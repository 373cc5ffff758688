package com.autonavi.aps.protocol.aps.response.model.vo.fields;

/**
 * An item of the address block; v5.5 names it by subtitle, v5.6 by path.
 */
public final class WifiField extends PoiField {
    public final void setSubtitle(String subtitle) {
        this.poiName = subtitle;
    }

    public final void setPath(String path) {
        this.poiName = path;
    }
}
