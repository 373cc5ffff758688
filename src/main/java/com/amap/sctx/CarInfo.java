/*
 * Plain holder of a vehicle's details, with getters and setters that store values as given,
 * without checks.
 */
package com.amap.sctx;

/**
 * The driver's vehicle: id, plate, city code, vehicle type (1 = truck) and power type (1 = electric).
 */
public class CarInfo {
    private String vehicleID;
    private String plateNumber;
    private String city;
    private int vehicleType;
    private int powerType;

    /**
     * Leaves every field null or 0, so vehicleType and powerType read as 0 until they are set.
     */
    public CarInfo() {
    }

    /**
     * Sets only the id and the plate; city stays null and both types stay 0.
     */
    public CarInfo(String vehicleID, String plateNumber) {
        this.vehicleID = vehicleID;
        this.plateNumber = plateNumber;
    }

    public String getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(String vehicleID) {
        this.vehicleID = vehicleID;
    }

    public String getPlateNumber() {
        return plateNumber;
    }

    public void setPlateNumber(String plateNumber) {
        this.plateNumber = plateNumber;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(int vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getPowerType() {
        return powerType;
    }

    public void setPowerType(int powerType) {
        this.powerType = powerType;
    }
}
