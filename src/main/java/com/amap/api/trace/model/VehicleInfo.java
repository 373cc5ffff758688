/*
 * Vehicle id and type, which can be written as JSON and copied.
 */
package com.amap.api.trace.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 车辆信息：车辆编号与车辆类型
 */
public class VehicleInfo implements Cloneable {
    private String vehicleID;
    private int vehicleType;

    public VehicleInfo(String vehicleID, int vehicleType) {
        this.vehicleID = vehicleID;
        this.vehicleType = vehicleType;
    }

    public String getVehicleID() {
        return vehicleID;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    /**
     * Produces vehicleID and vehicleType keys; a null id is left out because org.json removes keys
     * put with null, and a JSONException only prints its trace.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("vehicleID", vehicleID);
            json.put("vehicleType", vehicleType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public VehicleInfo clone() {
        return new VehicleInfo(vehicleID, vehicleType);
    }
}
