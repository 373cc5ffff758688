/*
 * Holds one area that ForbidParkingAreaRequestTask.parseString builds from a forbidInfos entry:
 * its point list plus a type code and a time value, of which only the points can be read back.
 */
package com.amap.sctx.driver.forbidparkingarea.net;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class ForbidParkingArea {

	/**
	 * Stays null when the entry's linkCroos string is empty, because parseString then never calls
	 * setPoints.
	 */
	private List<LatLng> points;

	private int forbidType;

	private long forbidTime;

	public List<LatLng> getPoints() {
		return points;
	}

	public void setPoints(List<LatLng> points) {
		this.points = points;
	}

	public void setForbidType(int forbidType) {
		this.forbidType = forbidType;
	}

	public void setForbidTime(long forbidTime) {
		this.forbidTime = forbidTime;
	}
}
