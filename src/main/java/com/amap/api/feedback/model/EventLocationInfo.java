/*
 * Mutable holder for one track point attached to a reported traffic event: a timestamp, a LatLng
 * position, and float accuracy, speed and direction. Instances start empty from the no-argument
 * constructor and are filled through setters, with no checks on ranges or units.
 */
package com.amap.api.feedback.model;

import com.amap.api.maps.model.LatLng;

/**
 * 事件的轨迹点信息
 */
public class EventLocationInfo {
    private long locationTime; //轨迹点时间戳
    /**
     * Null until setLatLng is called, so readers must allow for a point with no position.
     */
    private LatLng latLng; //经纬度位置
    private float accuracy; //定位精度
    private float speed; //速度
    private float direction; //方向角

    public EventLocationInfo() {
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getDirection() {
        return direction;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public long getLocationTime() {
        return locationTime;
    }

    public float getSpeed() {
        return speed;
    }

    /**
     * @param accuracy 定位精度
     */
    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * @param direction 方向角
     */
    public void setDirection(float direction) {
        this.direction = direction;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * @param locationTime 轨迹点时间戳
     */
    public void setLocationTime(long locationTime) {
        this.locationTime = locationTime;
    }

    /**
     * @param speed 轨迹点速度
     */
    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
