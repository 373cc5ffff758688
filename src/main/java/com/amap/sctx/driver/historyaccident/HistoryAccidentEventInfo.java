/*
 * Plain holder for one historical accident: its latitude, longitude and road name, two long time
 * fields (startDate and updateTime), a subtype code and an event id. Each field has a getter and a
 * setter with no checks.
 */
package com.amap.sctx.driver.historyaccident;

/**
 * 功能描述: 历史事故数据封装
 */
public class HistoryAccidentEventInfo {

	private long startDate;

	private long updateTime;

	private String roadName;

	/**
	 * Latitude and longitude are kept as two doubles rather than a LatLng, so both read 0.0 until
	 * set.
	 */
	private double lat;

	private double lng;

	// 事故子类型
	private int evtTypeSubId;

	// 事故id
	private long eventId;

	public long getEventId() {
		return eventId;
	}

	public int getEvtTypeSubId() {
		return evtTypeSubId;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getRoadName() {
		return roadName;
	}

	public long getStartDate() {
		return startDate;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setEvtTypeSubId(int evtTypeSubId) {
		this.evtTypeSubId = evtTypeSubId;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setRoadName(String roadName) {
		this.roadName = roadName;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}
}
