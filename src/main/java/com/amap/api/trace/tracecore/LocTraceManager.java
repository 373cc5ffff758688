/*
 * Collects location fixes and order changes and queues them, together with the latest vehicle and
 * order snapshots, on an UploadManager. The constructor sets up the location options and calls
 * init, which starts a named HandlerThread and binds a TraceMessageHandler to its looper.
 * startTrace, stopTrace and setOrderInfo post messages to that handler, so starting and stopping
 * the location client and handling order changes run on the trace thread in posting order. Fixes
 * arrive through locationListener, and destroy quits the thread and clears the handler and upload
 * manager.
 */
package com.amap.api.trace.tracecore;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.trace.TraceConfig;
import com.amap.api.trace.UploadListener;
import com.amap.api.trace.model.OrderInfo;
import com.amap.api.trace.model.VehicleInfo;
import com.amap.api.trace.util.TraceConst;
import com.amap.api.trace.util.TraceUtil;
import com.amap.sctx.utils.SCTXUtil;

/**
 * 采集管理，主要提供采集功能入口
 * 
 */
public class LocTraceManager {
	private final static String LOG_CLASSNAME = "LocTraceManager";
	private TraceHandlerThread myThread = null;
	/**
	 * 消息句柄
	 */
	private TraceMessageHandler myHandler = null;
	/**
	 * 定位客户端
	 */
	public AMapLocationClient locationClient = null;
	/**
	 * 定位配置
	 */
	public AMapLocationClientOption locationOption = null;

	/**
	 * 上传管理
	 */
	public UploadManager uploadManager = null;

	/**
	 * 外部监听
	 */
	private UploadListener mUploadListener = null;


	/**
	 * 是否已经初始化
	 */
	public boolean isInit = false;

	/**
	 * 消息handler锁，保护变量：myHandler
	 */
	public byte[] handlerLock = new byte[1];

	/**
	 * 消息队列名
	 */
	private static final String THREAD_NAME = "traceThread";
	/**
	 * 开始采集
	 */
	private static final int MSG_START_TRACE = 0;
	/**
	 * 停止采集
	 */
	private static final int MSG_STOP_TRACE = 1;
	/**
	 * 设置订单信息
	 */
	private static final int MSG_SET_ORDER_INFO = 2;

	/**
	 * 设置外部位置监听
	 */
	private static final int MSG_SET_EXT_LOCATION_LISTENER = 3;

	/**
	 * 采集间隔,默认3秒
	 */
	private long interval = TraceConst.DEFAULT_TRACE_INTERVAL;

	/**
	 * 定位超时时间
	 */
	private static final long LOC_TIMEOUT = 8000;

	/**
	 * 最新的车辆信息
	 */
	private VehicleInfo lastVehicleInfo = null;
	/**
	 * 最新的订单信息
	 */
	private OrderInfo lastOrderInfo = null;
	/**
	 * 最新的位置信息
	 */
	private AMapLocation lastLocation = null;

	/**
	 * 上下文
	 */
	private Context mContext = null;

	/**
	 * 是否已经开始采集
	 */
	public boolean isStarted = false;


	/**
	 * Options are built before init so that doStartTrace finds them ready. Failures are reported
	 * rather than thrown, so a failed init leaves myHandler null and later posts do nothing.
	 */
	public LocTraceManager(Context context) {
		try {
			this.mContext = context;
			locationOption = new AMapLocationClientOption();
			locationOption.setNeedAddress(false);
			locationOption.setHttpTimeOut(LOC_TIMEOUT);// 设置超时
			locationOption.setInterval(interval);// 默认3秒
			init();
		} catch (Throwable e) {
			SCTXUtil.reportThrowable(e, LOG_CLASSNAME, "<init>");
		}
	}

	/**
	 * 定位监听
	 */
	public AMapLocationListener locationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation location) {
			try {
				// A non-zero error code goes to the upload listener and nothing is queued.
				// lastLocation keeps the previous good fix.
				if (location.getErrorCode() != 0) {
					if (mUploadListener != null) {
						mUploadListener.onLocationFail(location.getErrorCode(),
								location.getErrorInfo(),
								location.getLocationDetail());
					}
					if (TraceConfig.DEBUG) {
						TraceUtil.printLog(1,"定位失败, errorCode:" + location.getErrorCode() + ", 失败原因："
								+ location.getLocationDetail());
					}
					return;
				}
				if (TraceConfig.DEBUG) {
					TraceUtil.printLog(0,"定位成功, 经纬度:[" + location.getLongitude()
							+ "," + location.getLatitude() + "]");
				}
				// Only fixes that pass isValidLocation replace lastLocation and queue an upload.
				// Each upload pairs the fix with the current order and vehicle snapshots, and
				// UploadInfo clones each of them again.
				if (SCTXUtil.isValidLocation(location)) {
					// 不能使用引用，拷贝对象
					lastLocation = location.clone();

					UploadInfo uploadInfo = new UploadInfo();
					uploadInfo.setLocation(lastLocation);
					uploadInfo.setOrderInfo(lastOrderInfo);
					uploadInfo.setVehicleInfo(lastVehicleInfo);
					if (uploadManager != null) {
						uploadManager.addUploadVehicleInfo(uploadInfo);
					}
				}
			} catch (Throwable e) {
				if (TraceConfig.DEBUG) {
					e.printStackTrace();
				}
			}
		}

	};

	/**
	 * 设置订单信息
	 * 
	 * @param info
	 *            订单信息
	 */
	private void doSetOrderInfo(OrderInfo info) {
		// A null order clears the stored order without queuing an upload.
		if (info == null) {
			this.lastOrderInfo = null;
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(0,"设置订单信息为null");
			}
			return;
		} else {
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(0,"设置订单:"+ info.toJson());
			}
		}
		// An upload is queued only for a first order, a different order id or a changed status.
		// For example, the same id with status 1 then 1 queues nothing, while status 1 then 2
		// queues one.
		boolean isOrderChanged = false;
		if (lastOrderInfo == null) {
			isOrderChanged = true;
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(0,"设置新订单，订单信息:" + info.toJson());
			}
		} else {
			if (!lastOrderInfo.getOrderId().equals(info.getOrderId())) {
				isOrderChanged = true;
				if (TraceConfig.DEBUG) {
					TraceUtil.printLog(0,"订单状态改变，上次状态："
							+ lastOrderInfo.getStatus() + "， 新状态："
							+ info.getStatus());
				}
			} else if (lastOrderInfo.getStatus() != info.getStatus()) {
				isOrderChanged = true;
				if (TraceConfig.DEBUG) {
					TraceUtil.printLog(0,"订单状态改变，上次状态："
							+ lastOrderInfo.getStatus() + "， 新状态："
							+ info.getStatus());
				}
			}
		}

		if (isOrderChanged) {
			UploadInfo uploadInfo = new UploadInfo();
			// The wall-clock time of the change marks when the status took effect.
			uploadInfo.setStatusTime(System.currentTimeMillis());
			// The stored order is updated even when uploadManager is null, so the next call
			// compares against this order.
			lastOrderInfo = info.clone();
			if (uploadManager != null) {
				uploadInfo.setVehicleInfo(lastVehicleInfo);
				uploadInfo.setOrderInfo(info);
				uploadInfo.setLocation(lastLocation);
				uploadManager.addUploadOrderInfo(uploadInfo);
			}
		}
	}

	/**
	 * 开始定位
	 */
	private void doStartTrace() {
		// This rebuilds the options if they are missing, using the current interval.
		if (locationOption == null) {
			locationOption = new AMapLocationClientOption();
			locationOption.setInterval(interval);
		}
		try {
			// The client is created once and reused until doStopTrace nulls it, so a later start
			// builds a fresh client with the listener attached.
			if (locationClient == null) {
				locationClient = new AMapLocationClient(mContext);
				locationClient.setLocationListener(locationListener);
			}
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
		} catch (Exception e) {
			// The started flag is cleared on failure so that startTrace can be called again.
			isStarted = false;
			SCTXUtil.reportThrowable(e, LOG_CLASSNAME, "doStartTrace");
		}

	}

	/**
	 * 停止定位
	 */
	private void doStopTrace() {

		// onDestroy releases the client, and nulling it makes the next start create a new one.
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}

	}

	/**
	 * 初始化
	 */
	private void init() {
		try {
			// 已经初始化，不需要再初始化
			if (isInit) {
				return;
			}
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(0,"初始化...");
			}
			myThread = new TraceHandlerThread(THREAD_NAME);
			myThread.setPriority(5);
			myThread.start();

			// getLooper waits until the thread has prepared its looper, so the handler is bound to
			// the trace thread and not the caller's thread.
			myHandler = new TraceMessageHandler(myThread.getLooper());
			uploadManager = new UploadManager(mContext);
			isInit = true;

		} catch (Throwable e) {
			SCTXUtil.reportThrowable(e, LOG_CLASSNAME, "init");
		}
	}

	/**
	 * 往handler发送一条msg
	 * 
	 * @param what
	 *            消息id
	 * @param obj
	 *            参数
	 */
	private void sendHandlerMsg(int what, Object obj) {
		if (myHandler != null) {
			// handlerLock serializes building and posting messages across calling threads.
			synchronized (handlerLock) {
				Message msg = Message.obtain();
				msg.what = what;
				msg.obj = obj;
				myHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 接收handler处理
	 *
	 */
	public class TraceMessageHandler extends Handler {
		public TraceMessageHandler(Looper looper) {
			super(looper);

		}
		@Override
		public void handleMessage(Message msg) {
			OrderInfo orderInfo = null;
			Object obj = msg.obj;
			switch (msg.what) {
				case MSG_START_TRACE:
					doStartTrace();
					break;
				case MSG_STOP_TRACE:
					doStopTrace();
					break;
				case MSG_SET_ORDER_INFO:
					// Any Throwable from order handling is caught here, so the looper goes on to
					// later messages.
					try {
						if (obj != null) {
							orderInfo = (OrderInfo) msg.obj;
							doSetOrderInfo(orderInfo);
						} else {
							doSetOrderInfo(null);
						}
					} catch (Throwable e) {

					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 定位消息队列
	 *
	 */
	public class TraceHandlerThread extends HandlerThread {
		public TraceHandlerThread(String name) {
			super(name);
		}

		@Override
		public void run() {
			// The looper loop runs inside this try, so a Throwable that escapes it is reported and
			// the thread then ends.
			try {
				super.run();
			} catch (Throwable e) {
				SCTXUtil.reportThrowable(e, LOG_CLASSNAME + "$MyHandlerThread", "run");
			}

		}
	}

	/**
	 * 销毁采集根据需求由客户来决定什时候销毁采集
	 */
	@SuppressLint("NewApi")
	public void destroy() {
		stopTrace();
		if(myThread != null) {
			// quitSafely, available from API 18, handles messages already due, including the stop
			// posted just above, before exiting. quit exits without handling pending messages.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				myThread.quitSafely();
			} else {
				myThread.quit();
			}
		}
		// After this, sendHandlerMsg skips every post because the handler is null. isInit stays
		// true, so no new thread is created.
		myHandler = null;
		myThread = null;
		uploadManager = null;
		if (TraceConfig.DEBUG) {
			TraceUtil.printLog(0,"销毁采集，释放所有资源");
		}
	}

	/**
	 * 判断是否已经开始采集
	 * @return
	 */
	public boolean isStarted() {
		return this.isStarted;
	}

	/**
	 * 设置订单信息
	 * 
	 * @param orderInfo
	 *            订单信息
	 */
	public void setOrderInfo(OrderInfo orderInfo) {
		// The order is cloned at call time, so later edits by the caller do not reach the trace
		// thread. A null value passes through and clears the order.
		OrderInfo cloneOrder = null;
		if (orderInfo != null) {
			cloneOrder = orderInfo.clone();
		}
		sendHandlerMsg(MSG_SET_ORDER_INFO, cloneOrder);
		if (TraceConfig.DEBUG) {
			TraceUtil.printLog(0,"设置订单信息");
		}
	}

	/**
	 * 设置采集配置
	 * 
	 * @param config
	 */
	public void setTraceConfig(TraceConfig config) {
		if (config != null) {
			long duration = config.getTraceInterval();
			// The interval goes into the options and is pushed to a live client straight away, so
			// a running trace picks it up.
			if (interval != duration) {
				interval = duration;
			}
			if (locationOption == null) {
				locationOption = new AMapLocationClientOption();
			}
			locationOption.setInterval(interval);

			if (locationClient != null) {
				locationClient.setLocationOption(locationOption);
			}
		}
	}

	/**
	 * 设置上传结果回调监听
	 * 
	 * @param listener
	 *            监听
	 */
	public void setUploadListener(UploadListener listener) {
		if (TraceConfig.DEBUG) {
			TraceUtil.printLog(0,"设置上传监听");
		}
		// The listener is kept here for location failures and also handed to uploadManager for
		// upload results.
		mUploadListener = listener;
		if (uploadManager != null) {
			uploadManager.setUploadListener(listener);
		}
	}

	/**
	 * 设置车辆信息
	 * 
	 * @param vehicleInfo
	 *            车辆信息
	 */
	public void setVehicleInfo(VehicleInfo vehicleInfo) {
		if (vehicleInfo != null) {
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(0,"设置车辆信息");
			}
			// A null vehicle is ignored and the previous snapshot is kept.
			lastVehicleInfo = vehicleInfo.clone();
		} else {
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(1,"设置车辆信息，车辆信息为null，不生效");
			}
		}
	}

	/**
	 * 开始进行数据采集
	 * 
	 * @param vehicleInfo
	 *            车辆信息
	 */
	public void startTrace(VehicleInfo vehicleInfo) {
		// A repeated start is ignored while started.
		if (this.isStarted()) {
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(0,"采集已经开始，无需重复开启");
			}
			return;
		} else {
			if (TraceConfig.DEBUG) {
				TraceUtil.printLog(0,"开始采集");
			}
		}
		try {
			// With a null vehicleInfo, clone throws, the catch leaves isStarted false, and no
			// start message is posted.
			lastVehicleInfo = vehicleInfo.clone();
			// The flag is set on the calling thread before posting, so a second call made before
			// the handler runs is also rejected.
			this.isStarted = true;
			sendHandlerMsg(MSG_START_TRACE, null);
		} catch (final Throwable e) {
			this.isStarted = false;
		}
	}

	/**
	 * 停止数据采集
	 */
	public void stopTrace() {
		// The stop is posted even when not started, because doStopTrace ignores a null client.
		sendHandlerMsg(MSG_STOP_TRACE, null);
		this.isStarted = false;
		if (TraceConfig.DEBUG) {
			TraceUtil.printLog(0,"停止采集");
		};

	}

}
