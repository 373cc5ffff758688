/*
 * Answers history-accident queries for the route being navigated. The constructor registers this
 * object with AMapNavi; onInnerNaviInfoUpdate caches the latest InnerNaviInfo array and onStopNavi
 * clears it. queryHistoryAccident turns that cache into one AccidentPath per entry, runs the
 * request on TaskExecutor and passes the resulting HistoryAccidentWrapper to the listener on that
 * worker thread. setListener must come before a query, since a null listener makes the query a
 * no-op, and destroy unregisters this object and drops the listener. orderType and orderProperty
 * only feed log records.
 */
package com.amap.sctx.driver.historyaccident.core;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.InnerNaviInfo;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.driver.forbidparkingarea.core.BaseNaviListener;
import com.amap.sctx.driver.historyaccident.HistoryAccidentListener;
import com.amap.sctx.driver.historyaccident.HistoryAccidentWrapper;
import com.amap.sctx.driver.historyaccident.net.AccidentPath;
import com.amap.sctx.driver.historyaccident.net.HistoryAccidentQueryRequest;
import com.amap.sctx.driver.historyaccident.net.HistoryAccidentRequest;
import com.amap.sctx.driver.navi.SctxNaviUtil;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.TaskExecutor;

import java.util.LinkedList;
import java.util.List;

/**
 * 功能描述: 历史事故管理类
 */
public class HistoryAccidentCore extends BaseNaviListener {

	private AMapNavi aMapNavi;

	private HistoryAccidentListener listener = null;

	private Context context;

	/**
	 * Volatile because the setters run on the caller's thread while buildLog may read these on a
	 * TaskExecutor thread.
	 */
	private volatile int orderType;

	private volatile OrderProperty orderProperty;

	// inner导航，实时更新inner信息
	private volatile InnerNaviInfo[] naviInfos = null;

	public HistoryAccidentCore(Context context, AMapNavi aMapNavi) {
		try {
			this.context = context;
			this.aMapNavi = aMapNavi;
			// With a null AMapNavi no callbacks arrive, naviInfos stays null and every query
			// reports 6001.
			if (this.aMapNavi != null) {
				this.aMapNavi.addAMapNaviListener(this);
			}
		} catch (Throwable e) {
			SdkLogger.logError(true, "HistoryAccidentManager初始化出现异常", buildLog("<init>", null), e);
		}
	}

	@Override
	public void onInnerNaviInfoUpdate(InnerNaviInfo[] naviInnerInfos) {
		super.onInnerNaviInfoUpdate(naviInnerInfos);
		// Written from the navigation callback and read once per query on a worker thread, hence
		// volatile.
		naviInfos = naviInnerInfos;
	}

	@Override
	public void onStopNavi() {
		super.onStopNavi();
		// Clearing the cache makes queries after navigation stops report 6001 instead of sending
		// stale paths.
		naviInfos = null;
	}

	public void queryHistoryAccident() {
		// The listener is checked here and again before the callback, because destroy may null it
		// while the task runs.
		if (listener != null) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						AMapNaviPath naviPath = null;
						if (aMapNavi != null) {
							naviPath = aMapNavi.getNaviPath();
						}
						// 取出所有可用的linkId
						HistoryAccidentWrapper historyAccidentWrapper = new HistoryAccidentWrapper();
						// Reading the volatile field once into a local keeps a concurrent
						// onStopNavi from nulling the array mid-loop.
						InnerNaviInfo[] infos = naviInfos;
						if (infos != null) {
							HistoryAccidentRequest historyAccidentRequest = new HistoryAccidentRequest();
							// 对路径中的linkIds进行封装
							List<AccidentPath> list = new LinkedList<AccidentPath>();
							// An empty array still sends a request with an empty path list.
							for (int i = 0; i < infos.length; i++) {
								AccidentPath accidentPath = new AccidentPath();

								String curLinkIds = SctxNaviUtil.getLinkIdsFrom(naviPath, infos[i].getCurLink(), -1, true);

								accidentPath.setLinkIds(curLinkIds);
								// traceId is the navigation path id in decimal, e.g. pathId 123
								// becomes "123".
								accidentPath.setTraceId(String.valueOf(infos[i].getPathId()));
								list.add(accidentPath);
							}
							historyAccidentRequest.setPaths(list);
							BaseRequest<HistoryAccidentRequest, HistoryAccidentWrapper> requestTask = new HistoryAccidentQueryRequest(context, historyAccidentRequest, true);
							try {
								historyAccidentWrapper = requestTask.execute();
							} catch (SctxException e) {
								// 避免返回null
								historyAccidentWrapper.setErrorCode(e.getErrorCode());
								historyAccidentWrapper.setErrDetail(e.getErrorMessage());
								historyAccidentWrapper.setErrMsg(e.getErrorMessage());
							}
						} else {
							// 6001 is the code used when no inner navigation info is cached; its
							// text comes from SCTXConfig.
							historyAccidentWrapper.setErrorCode(6001);
							historyAccidentWrapper.setErrDetail(SCTXConfig.getErrorDetail(6001));
							historyAccidentWrapper.setErrMsg(SCTXConfig.getErrorDetail(6001));
						}

						if (listener != null) {
							listener.onHistoryAccident(historyAccidentWrapper);
						}
					} catch (Throwable e) {
						// Any other failure is only logged, and the listener is not called.
						SdkLogger.logError(true, "请求历史事故数据出现异常!!!", buildLog("queryHistoryAccident$run", ""), e);
					}
				}
			});
		}
	}

	public void destroy() {
		try {
			if (aMapNavi != null) {
				aMapNavi.removeAMapNaviListener(this);
			}
			// naviInfos is left as is; only the navigation registration and the listener are
			// dropped.
			listener = null;
		} catch (Throwable e) {
			SdkLogger.logError(true, "销毁HistoryAccidentManager出现异常", buildLog("destroy", null), e);
		}
	}

	public void setOrderProperty(OrderProperty orderProperty) {
		this.orderProperty = orderProperty;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setListener(HistoryAccidentListener listener) {
		this.listener = listener;
	}

	private LogRecord buildLog(String method, String detail) {
		OrderLogInfo orderLogInfo = null;
		if (orderProperty != null) {
			orderLogInfo = new OrderLogInfo(orderProperty.getOrderId(), orderType);
		}
		CallLog callLog = new CallLog(false, "HistoryAccidentManager", method);
		// queryHistoryAccident passes an empty detail, which is skipped just like null.
		if (!TextUtils.isEmpty(detail)) {
			callLog.setDetail(detail);
		}
		return LogRecord.create(orderLogInfo, callLog);
	}
}
