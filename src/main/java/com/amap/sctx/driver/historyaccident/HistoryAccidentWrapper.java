/*
 * Result handed to HistoryAccidentListener.onHistoryAccident. HistoryAccidentCore fills the error
 * fields itself when no inner navigation info is cached (code 6001) or when the request throws
 * SctxException, and in both cases errMsg and errDetail carry the same text; otherwise the object
 * comes from the request task.
 */
package com.amap.sctx.driver.historyaccident;

import java.util.List;

/**
 * 功能描述: 历史事故最新信息
 */
public class HistoryAccidentWrapper {

	private int errorCode;

	private String errMsg;

	private String errDetail;

	private List<HistoryAccidentData> historyAccidentDataList;

	public String getErrDetail() {
		return errDetail;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public List<HistoryAccidentData> getHistoryAccidentDataList() {
		return historyAccidentDataList;
	}

	public void setErrDetail(String errDetail) {
		this.errDetail = errDetail;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setHistoryAccidentDataList(List<HistoryAccidentData> historyAccidentDataList) {
		this.historyAccidentDataList = historyAccidentDataList;
	}
}
