/*
 * Fetches forbidden-parking areas near the destination or the next waypoint during navigation and
 * draws them on the map as textured polylines with end markers. onNaviInfoUpdate decides under
 * lock whether to start a request. A TaskExecutor task then builds the request from the current
 * path, calls the server, and on success clears and redraws the overlay and notifies the listener.
 * The waypoint, stop, emulator-end and path-update callbacks reset the shared flags and count.
 * Nothing is requested or drawn unless setEnabled(true) has been called and destroy has not.
 */
package com.amap.sctx.driver.forbidparkingarea.core;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.sctx.OrderProperty;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingAreaListener;
import com.amap.sctx.driver.forbidparkingarea.ForbidParkingAreaOptions;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingArea;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingAreaRequest;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingAreaRequestTask;
import com.amap.sctx.driver.forbidparkingarea.net.ForbidParkingAreaResponse;
import com.amap.sctx.driver.navi.SctxNaviUtil;
import com.amap.sctx.log.CallLog;
import com.amap.sctx.log.LogRecord;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.log.SdkLogger;
import com.amap.sctx.request.BaseRequest;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.sctx.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class ForbidParkingAreaManager extends BaseNaviListener {
	
	/**
	 * 当前高德地图对象
	 */
	private volatile AMap map;

	/**
	 * 禁限停Overlay配置的属性
	 */
	private ForbidParkingAreaOptions forbidOptions = new ForbidParkingAreaOptions();
	/**
	 * 创建polyline对象的参数对象
	 */
	private PolylineOptions polylineOptions;
	/**
	 * 创建marker对象的参数对象
	 */
	private MarkerOptions markerOptions;
	/**
	 * 绘制在高德地图上的折线
	 */
	private List<Polyline> polylines = new ArrayList<>(8);
	/**
	 * 绘制在高德地图上的Marker
	 */
	private List<Marker> markers = new ArrayList<>(8);
	private ForbidParkingAreaListener listener = null;
	/**
	 * 当前导航对象
	 */
	private AMapNavi navi;
	/**
	 * 写操作时对请求状态加锁对象
	 */
	private byte[] lock = new byte[0];
	/**
	 * True while a background request is in flight, and also after one succeeds. onNaviInfoUpdate
	 * returns early while it is set, so at most one request runs at a time.
	 */
	private volatile boolean requesting = false;
	/**
	 * Off by default, so nothing is requested until setEnabled(true) is called.
	 */
	private volatile boolean enabled = false;
	/**
	 * Set by destroy and checked both before starting a request and before drawing its result, so
	 * a reply arriving after destroy is dropped.
	 */
	private volatile boolean destroyed = false;
	private volatile boolean pending = false;
	/**
	 * Requests started since the last reset; onNaviInfoUpdate caps it at five. Writes happen under
	 * lock.
	 */
	private int requestCount = 0;
	/**
	 * 是否刚到达途经点
	 */
	private boolean arrivedWayPoint = false;
	/**
	 * 当前订单信息
	 */
	private volatile OrderProperty orderProperty;
	/**
	 * 当前订单类型
	 */
	private volatile int type;
	private Context context;

	public ForbidParkingAreaManager(Context context, AMap map, AMapNavi navi) {
		try {
			this.context = context;
			this.map = map;
			this.navi = navi;

			// Built once and reused for every polyline; drawForbidArea overwrites its points for
			// each area, so between draws it holds the last area's points.
			polylineOptions = new PolylineOptions()
					.lineCapType(PolylineOptions.LineCapType.LineCapRound)
					.setCustomTexture(forbidOptions.getCustomTexture())
					.width(SCTXUtil.dpToPxFloat(this.context, forbidOptions.getWidth()))
					.color(forbidOptions.getColor());


			markerOptions = new MarkerOptions()
					.anchor(0.5f, 0.5f)
					.icon(forbidOptions.getCustomMarker());

			if (this.navi != null) {
				this.navi.addAMapNaviListener(this);
			}
		} catch (Throwable e) {
			SdkLogger.logError(true, "ForbidParkingAreaManager初始化出现异常", buildLog("<init>", null), e);
		}
	}

	public void destroy() {
		try {
			// Set before unregistering and clearing, so a task already running sees it in its
			// synchronized check and skips drawing.
			destroyed = true;
			if (navi != null) {
				navi.removeAMapNaviListener(this);
			}
			clearForbidParkingOverlay();
		} catch (Throwable e) {
			SdkLogger.logError(true, "销毁ForbidParkingManager出现异常", buildLog("destroy", null), e);
		}
	}

	public void setOrderProperty(OrderProperty orderProperty) {
		this.orderProperty = orderProperty;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setForbidParkingAreaOptions(ForbidParkingAreaOptions options) {
		if (options == null) {
			return;
		}

		try {
			// Changes apply only to overlays drawn afterwards; lines and markers already on the
			// map keep the old style until the next clear and redraw.
			this.forbidOptions = options;
			this.polylineOptions.setCustomTexture(this.forbidOptions.getCustomTexture())
					.width(SCTXUtil.dpToPxFloat(this.context, this.forbidOptions.getWidth()))
					.color(this.forbidOptions.getColor());
			this.markerOptions.icon(this.forbidOptions.getCustomMarker());
		} catch (Throwable e) {
			SdkLogger.logError(true, "设置禁限停Overlay参数出现异常", buildLog("setForbidParkingAreaOptions", null), e);
		}
	}

	public void setListener(ForbidParkingAreaListener listener) {
		this.listener = listener;
	}

	/**
	 * Synchronized on this instance, the same monitor the background task holds while clearing and
	 * redrawing, so a clear cannot interleave with a draw.
	 */
	public synchronized void clearForbidParkingOverlay() {
		try {
			if(polylines != null && polylines.size() > 0) {
				for (Polyline polyline : polylines) {
					polyline.remove();
				}

				polylines.clear();
			}

			if(markers != null && markers.size() > 0) {
				for (Marker marker : markers) {
					marker.remove();
				}

				markers.clear();
			}
		} catch (Throwable e) {
			SdkLogger.logError(true, "清除禁限停Overlay出现异常", buildLog("clearForbidParkingOverlay", null), e);
		}
	}

	private void drawForbidArea(List<ForbidParkingArea> areas) {
		if (this.map == null) {
			return;
		}

		try {
			if (areas != null && areas.size() > 0) {

				for (ForbidParkingArea area : areas) {
					List<LatLng> points = area.getPoints();

					// An area needs at least two points to form a line; shorter ones are skipped
					// and get no markers.
					if (points == null || points.size() < 2) {
						continue;
					}

					polylineOptions.setPoints(points);
					Polyline pl = this.map.addPolyline(polylineOptions);
					polylines.add(pl);

					// The same markerOptions is repositioned for each end, giving one marker at
					// the first point and one at the last; with three points that means indices 0
					// and 2.
					if (markerOptions.getIcon() != null) {
						Marker marker1 = this.map.addMarker(markerOptions.position(points.get(0)));
						Marker marker2 = this.map.addMarker(markerOptions.position(points.get(points.size() - 1)));
						markers.add(marker1);
						markers.add(marker2);
					}
				}

			}
		} catch (Throwable e) {
			SdkLogger.logError(true, "绘制禁限停Overly出现异常!!!", buildLog("drawForbidArea", ""), e);
		}
	}
	
	private LogRecord buildLog(String methodName, String detail) {
		OrderLogInfo orderLogInfo = null;
		if (orderProperty != null) {
			orderLogInfo = new OrderLogInfo(orderProperty.getOrderId(), type);
		}
		CallLog methodCallLog = new CallLog(false, "NoParkingAreaManager", methodName);
		
		if (!TextUtils.isEmpty(detail)) {
			methodCallLog.setDetail(detail);
		}
		return LogRecord.create(orderLogInfo, methodCallLog);
	}

	@Override
	public void onArrivedWayPoint(int index) {
		super.onArrivedWayPoint(index);
		synchronized (lock) {
			// Marks the leg as just switched, so the next update is skipped while the new via
			// point is still within 50, and allows five fresh requests.
			arrivedWayPoint = true;
			requesting = false;
			requestCount = 0;
		}
	}

	@Override
	public void onEndEmulatorNavi() {
		super.onEndEmulatorNavi();
		synchronized (lock) {
			requesting = false;
			arrivedWayPoint = false;
			requestCount = 0;
		}
	}

	@Override
	public void onStopNavi() {
		super.onStopNavi();
		synchronized (lock) {
			requesting = false;
			requestCount = 0;
		}
	}

	@Override
	public void onStartNavi(int i) {
		super.onStartNavi(i);
	}

	@Override
	public void onNaviInfoUpdate(final NaviInfo info) {
		super.onNaviInfoUpdate(info);
		if (info == null) return;
		try {
			if (!enabled || destroyed) {
				return;
			}

			synchronized (lock) {
				if (requesting) {
					return;
				}
			}

			int distance;
			// With via points left, distance is to the first one; otherwise it is the distance
			// left on the whole path.
			boolean next2Drive = info.getToViaInfo() != null && info.getToViaInfo().length > 0;
			if (next2Drive) {
				distance = info.getToViaInfo()[0].getDistance();
				if (arrivedWayPoint && distance <= 50) {
					return;
				}
			} else {
				distance = info.getPathRetainDistance();
			}

			// A request starts only when the target is 500 or closer and fewer than five have been
			// made since the last reset. Example: distance 400 with requestCount 2 proceeds and
			// raises the count to 3; distance 600, or a count of 5, returns with no request.
			if (distance > 500 || requestCount >= 5) {
				return;
			}

			synchronized (lock) {
				// Clearing arrivedWayPoint here means the 50 check only suppresses updates until
				// the first request of the new leg.
				arrivedWayPoint = false;
				requesting = true;
				requestCount++;
			}

			final boolean finalNext2Drive = next2Drive;
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						AMapNaviPath path = null;
						if (navi != null) {
							path = navi.getNaviPath();
						}

						// Without a path there is nothing to ask about, so requesting is released
						// for a later retry, while the count stays raised.
						if (path == null) {
							synchronized (lock) {
								requesting = false;
							}
							return;
						}

						ForbidParkingAreaRequest request = new ForbidParkingAreaRequest();
						// orderProperty must be set before enabling; if it is null, the thrown
						// exception lands in the catch below, which clears requesting and logs.
						request.setCpOrderId(orderProperty.getOrderId());
						request.setCurrentStatus(type);
						request.setPathId(String.valueOf(info.getPathId()));
						NaviLatLng start = path.getStartPoint();
						NaviLatLng end = path.getEndPoint();
						if (start != null) {
							request.setStartPoint(new LatLng(start.getLatitude(), start.getLongitude()));
						}
						if (end != null) {
							request.setEndPoint(new LatLng(end.getLatitude(), end.getLongitude()));
						}

						// Toward a via point the link ids come from the waypoint-based builder. If
						// that yields nothing, or there is no via point, they are taken from the
						// current link.
						String linkIds = null;
						if (finalNext2Drive) {
							linkIds = SctxNaviUtil.buildLinkIdsFromWayPoint(path, info.getCurStep(), -1, true);
						}

						request.setLinkIds(TextUtils.isEmpty(linkIds) ? SctxNaviUtil.getLinkIdsFrom(path, info.getCurLink(), -1, true) : linkIds);

						BaseRequest<ForbidParkingAreaRequest, ForbidParkingAreaResponse> forbidParkingAreaRequest = new ForbidParkingAreaRequestTask(context, request, true);

						ForbidParkingAreaResponse response = new ForbidParkingAreaResponse();
						try {
							response = forbidParkingAreaRequest.execute();
						} catch (SctxException e) {
							response.setErrorCode(e.getErrorCode());
							response.setErrMsg(e.getErrorMessage());
							response.setErrDetail(e.getErrorMessage());
						}

						// A failed reply frees requesting so the next update can retry, still
						// bounded by requestCount.
						if (response.getErrorCode() != 0) {
							synchronized (lock) {
								requesting = false;
							}

						} else {
							List<ForbidParkingArea> areas = response.getForbidInfos();
							// On success requesting stays true, so later updates return early
							// until a reset callback runs. Drawing holds this instance's monitor
							// and rechecks enabled and destroyed; an empty result leaves the old
							// overlay in place and does not notify the listener.
							synchronized (ForbidParkingAreaManager.this) {
								if (areas != null && areas.size() > 0 && enabled && !destroyed) {
									clearForbidParkingOverlay();
									drawForbidArea(areas);

									if (listener != null) {
										listener.onForbidParkingArea();
									}

								}
							}
						}
					} catch (Throwable e) {
						synchronized (lock) {
							requesting = false;
						}
						SdkLogger.logError(true, "请求禁限停数据出现异常!!!", buildLog("onNaviInfoUpdate$run", ""), e);
					}
				}
			});


		} catch (Throwable e) {
			SdkLogger.logError(true, "判断是否需请求禁停数据出现异常!!!", buildLog("onNaviInfoUpdate", ""), e);
		}
	}

	@Override
	public void onUpdateNaviPath() {
		super.onUpdateNaviPath();
		// A new path restarts the whole cycle: no request pending, no waypoint suppression, and
		// the count back to zero.
		synchronized (lock) {
			requesting = false;
			arrivedWayPoint = false;
			requestCount = 0;
		}
	}

}
