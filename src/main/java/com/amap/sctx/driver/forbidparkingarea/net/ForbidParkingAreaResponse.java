/*
 * Result of ForbidParkingAreaRequestTask.parseString: errorCode is 0 on success, otherwise the
 * server's errcode or -1 when absent; errMsg and errDetail are copied in every case, while uuid
 * and forbidInfos are set only on success, and forbidInfos stays null when there were no areas.
 */
package com.amap.sctx.driver.forbidparkingarea.net;

import java.util.List;

public class ForbidParkingAreaResponse {

	private int errorCode;
	private String erroMsg;
	private String errDetail;
	private String uuid;
	private List<ForbidParkingArea> forbidInfos;

	/**
	 * 获取错误码
	 *
	 * @return 错误码
	 */
	public int getErrorCode() {
		return errorCode;
	}

	public void setErrMsg(String errMsg) {
		this.erroMsg = errMsg;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public List<ForbidParkingArea> getForbidInfos() {
		return forbidInfos;
	}

	public void setErrDetail(String errDetail) {
		this.errDetail = errDetail;
	}

	public void setForbidInfos(List<ForbidParkingArea> forbidInfos) {
		this.forbidInfos = forbidInfos;
	}
}
