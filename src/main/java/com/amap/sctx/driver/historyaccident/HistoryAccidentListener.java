package com.amap.sctx.driver.historyaccident;

/**
 * 功能描述: 回传历史事故信息
 */
public interface HistoryAccidentListener {

	/**
	 * 告诉调用方，请求的历史事故结果
	 * @param historyAccidentWrapper 历史事故信息
	 */
	void onHistoryAccident(HistoryAccidentWrapper historyAccidentWrapper);
}
