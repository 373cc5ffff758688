/*
 * Holds a map position and a sub-order id for one car-sharing user, both set and read through
 * plain accessors.
 */
package com.amap.sctx;

import com.amap.api.maps.model.LatLng;

public class CarSharingUserInfo {
    private LatLng location;
    private String subOrderId;

    public LatLng getLocation() {
        return this.location;
    }

    public String getSubOrderId() {
        return this.subOrderId;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public void setSubOrderId(String subOrderId) {
        this.subOrderId = subOrderId;
    }
}
