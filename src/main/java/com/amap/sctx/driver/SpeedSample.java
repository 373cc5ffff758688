/*
 * Holds one sample made of a location, a float speed and a long time, read and set through plain
 * accessors with no checks or conversion. The location starts as null.
 */
package com.amap.sctx.driver;

import com.amap.api.maps.model.LatLng;

public class SpeedSample {
	/**
	 * 获取位置
     */
	public LatLng getLocation() {
		return location;
	}

	/**
	 * 获取速度
     */
	public float getSpeed() {
		return speed;
	}

	public long getTime() {
		return time;
	}

	/**
	 * 设置位置
     */
	public void setLocation(LatLng location) {
		this.location = location;
	}

	/**
	 * 设置速度
     */
	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setTime(long time) {
		this.time = time;
	}

	private LatLng location;
	private float speed;
	private long time;

}
