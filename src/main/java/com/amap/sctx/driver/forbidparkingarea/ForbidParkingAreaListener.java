/*
 * Callback that ForbidParkingAreaManager fires after drawing the fetched areas.
 */
package com.amap.sctx.driver.forbidparkingarea;

public interface ForbidParkingAreaListener {

	/**
	 * 禁限停区数据获取并绘制完成后回调
	 */
	void onForbidParkingArea();
}
