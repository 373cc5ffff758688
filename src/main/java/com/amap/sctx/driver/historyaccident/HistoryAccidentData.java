/*
 * Groups the accident events returned for one traced path; HistoryAccidentWrapper holds a list of
 * these.
 */
package com.amap.sctx.driver.historyaccident;

import java.util.List;

/**
 * 功能描述: 历史事故网络数据返回类
 */
public class HistoryAccidentData {

	/**
	 * 请求的路径id
	 */
	private String traceId;

	/**
	 * 事故个数
	 */
	private int eventNum;

	/**
	 * 事故事件信息列表
	 */
	private List<HistoryAccidentEventInfo> eventInfos;

	public List<HistoryAccidentEventInfo> getEventInfos() {
		return eventInfos;
	}

	/**
	 * eventNum is stored independently of eventInfos, and nothing here keeps it equal to the
	 * list's size.
	 */
	public int getEventNum() {
		return eventNum;
	}

	public String getTraceId() {
		return traceId;
	}

	public void setEventInfos(List<HistoryAccidentEventInfo> eventInfos) {
		this.eventInfos = eventInfos;
	}

	public void setEventNum(int eventNum) {
		this.eventNum = eventNum;
	}

	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}
}
