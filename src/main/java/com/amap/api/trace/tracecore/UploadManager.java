/*
 * Queues order and vehicle records and sends them in batches, on one background thread, to a
 * remote HTTP service as signed JSON. The add methods append to a shared list under the lock and
 * submit an UploadTask only when none is waiting. The task empties both lists, builds one payload
 * per type, posts it through UploadRequest, and puts a failed batch back at the head of its list.
 * The key and the X-INFO flag are static, so every instance shares them. Upload attempts report
 * their outcome to the listener when one is set.
 */
package com.amap.api.trace.tracecore;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.amap.api.trace.TraceConfig;
import com.amap.api.trace.UploadListener;
import com.amap.api.trace.model.OrderInfo;
import com.amap.api.trace.model.UploadErrorInfo;
import com.amap.api.trace.model.VehicleInfo;
import com.amap.api.trace.util.TraceConst;
import com.amap.api.trace.util.TraceUtil;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.utils.SCTXUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.HttpRequestExecutor;
import unnamed.HttpResponse;
import unnamed.NetworkException2;
import unnamed.PayloadCodec;
import unnamed.RequestUtil;

/**
 * 上传管理类
 */
public class UploadManager {
    private static final String LOG_CLASSNAME = "UploadManager";
    private static final String THREAD_NAME = "SyncDataThread";
    /**
     * An add drops the oldest record only when the list already holds more than this, so a list
     * normally peaks at 101 records. Batches put back by a failed upload are added without this
     * check.
     */
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * In milliseconds, and used for both the connect timeout and the socket read timeout of each
     * request.
     */
    private static final int TIME_OUT = 10000;

    /**
     * 正常错误码
     */
    public static final int ERROR_CODE_OK = 10000;

    /**
     * One worker thread, so batches are sent one at a time, in the order they were submitted.
     */
    private static int CORE_POOL_SIZE = 1;
    private static int MAX_POOL_SIZE = 1;
    private static long KEEP_ALIVE_TIME = 20000;
    private static TimeUnit TIME_UNIT = TimeUnit.MILLISECONDS;
    /**
     * The uploading flag keeps at most one not-yet-started task in the queue, so its five slots
     * are never all used.
     */
    private static int QUEUE_LENGTH = 5;

    /**
     * 存储待上传的车辆信息
     */
    public List<UploadInfo> vehicleInfoList = new ArrayList<UploadInfo>();

    /**
     * 存储待上传的订单信息
     */
    public List<UploadInfo> orderInfoList = new ArrayList<UploadInfo>();

    /**
     * mKey，鉴权加密码标识
     */
    private static String mKey = "";

    /**
     * X-INFO是否已上传成功
     */
    private static boolean hadUploadXinfo;
    /**
     * 内部线程池
     */
    private ThreadPoolExecutor mThreadPoolExecutor;
    /**
     * 线程锁
     */
    private Object lock = new Object();
    /**
     * 是否正在上传
     */
    private volatile boolean uploading = false;

    /**
     * Used to fetch the key, check network state and build each request. It is set once, in the
     * constructor.
     */
    private Context mContext = null;

    /**
     * Gives each pool thread the fixed name above.
     */
    private ThreadFactory mThreadFac = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName(THREAD_NAME);
            return thread;
        }
    };

    /**
     * 上传回调接口
     */
    private UploadListener mUploadListener = null;

    /**
     * Any failure while creating the pool is swallowed. The add methods call initThreadPool again,
     * so the pool is then created on first use.
     */
    public UploadManager(Context context) {
        try {
            mContext = context;
            initThreadPool();
        } catch (Throwable e) {

        }
    }

    /**
     * Builds the executor only if none exists, so repeated calls from the add methods do nothing
     * further.
     */
    private void initThreadPool() {
        if (mThreadPoolExecutor == null) {
            ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(
                    QUEUE_LENGTH);
            mThreadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE,
                    MAX_POOL_SIZE, KEEP_ALIVE_TIME, TIME_UNIT, queue,
                    mThreadFac);
        }
    }

    /**
     * 添加一条待上传的订单记录
     *
     * @param uploadInfo
     */
    public void addUploadOrderInfo(UploadInfo uploadInfo) {
        // The key is fetched on first need and cached in the static field, so later calls and all
        // instances reuse it. An empty result is fetched again on the next call.
        if (TextUtils.isEmpty(mKey)) {
            mKey = CryptoUtils.getKey(mContext);
        }
        initThreadPool();
        synchronized (lock) {
            if (orderInfoList == null) {
                orderInfoList = new ArrayList<UploadInfo>();
            }
            if (orderInfoList.size() > MAX_CACHE_SIZE) {
                orderInfoList.remove(0);
            }
            orderInfoList.add(uploadInfo);
            // The flag is set under the same lock that UploadTask clears it under. A burst of adds
            // before the task starts therefore submits only one task, while an add after the task
            // has taken its snapshot submits a new one.
            if (!uploading) {
                uploading = true;
                mThreadPoolExecutor.execute(new UploadTask());
            }
        }

    }

    /**
     * 添加待上传车辆信息
     *
     * @param uploadInfo
     */
    public void addUploadVehicleInfo(UploadInfo uploadInfo) {
        // Same key, cap and scheduling steps as addUploadOrderInfo, applied to the vehicle list.
        if (TextUtils.isEmpty(mKey)) {
            mKey = CryptoUtils.getKey(mContext);
        }
        initThreadPool();
        synchronized (lock) {
            if (vehicleInfoList == null) {
                vehicleInfoList = new ArrayList<UploadInfo>();
            }
            if (vehicleInfoList.size() > MAX_CACHE_SIZE) {
                vehicleInfoList.remove(0);
            }
            vehicleInfoList.add(uploadInfo);
            if (!uploading) {
                uploading = true;
                mThreadPoolExecutor.execute(new UploadTask());
            }
        }

    }

    /**
     * 上传任务
     */
    public class UploadTask implements Runnable {
        /**
         * Per-task copies of the shared lists. run fills and empties them so the network calls
         * happen outside the lock.
         */
        public List<UploadInfo> uploadVehicles = new ArrayList<UploadInfo>();
        public List<UploadInfo> uploadOrders = new ArrayList<UploadInfo>();

        public UploadTask() {
            super();
        }

        @Override
        public void run() {
            try {
                // The flag is cleared inside the lock, before the lists are copied. Any add
                // arriving after this point schedules another task, so its record is not left
                // waiting.
                synchronized (lock) {
                    uploading = false;
                    if (orderInfoList != null && orderInfoList.size() > 0) {
                        uploadOrders.addAll(orderInfoList);
                        orderInfoList.clear();
                    }
                    if (vehicleInfoList != null && vehicleInfoList.size() > 0) {
                        uploadVehicles.addAll(vehicleInfoList);
                        vehicleInfoList.clear();
                    }
                }
                // Orders are sent before vehicles, and each batch goes out as one request.
                if (uploadOrders.size() > 0) {
                    if (!upload(TraceConst.UPLOAD_DATA_TYPE_ORDER, uploadOrders)) {
                        synchronized (lock) {
                            // A failed batch is put back at the head, ahead of records added in
                            // the meantime, so it goes out first. It is retried only when a later
                            // add schedules a new task.
                            orderInfoList.addAll(0, uploadOrders);
                        }
                    }
                    uploadOrders.clear();
                }
                if (uploadVehicles.size() > 0) {
                    if (!upload(TraceConst.UPLOAD_DATA_TYPE_VEHICLE, uploadVehicles)) {
                        synchronized (lock) {
                            vehicleInfoList.addAll(0, uploadVehicles);
                        }
                    }
                    uploadVehicles.clear();
                }
            } catch (Throwable e) {
            }
        }

        /**
         * 上传数据，type 1为车辆信息，2为订单信息
         */
        private boolean upload(int type, List<UploadInfo> entities) {
            // Returns true when any response arrived. Returns false when the network is down, the
            // response is null or a throwable is caught, and run re-queues the batch only on
            // false. The listener receives errorType 0 on success, 1 on a transport failure and 2
            // when the server's errcode is not ERROR_CODE_OK.
            boolean isSuccess = false;
            int errorType = 0;
            String requestString = "";
            UploadErrorInfo errorInfo = new UploadErrorInfo();
            try {
                UploadRequest uploadRequest = new UploadRequest(mContext);
                if (TextUtils.isEmpty(mKey)) {
                    mKey = CryptoUtils.getKey(mContext);
                }
                String uploadUrl;
                if (TraceConst.UPLOAD_DATA_TYPE_ORDER == type) {
                    uploadUrl = "https://tsapi.amap.com/v1/data/order";
                } else {
                    uploadUrl = "https://tsapi.amap.com/v1/data/vehicle";
                }
                // In the test environment the production host prefix is swapped for the configured
                // test base URL, and the path is kept.
                if (CoreConfig.isTestEnv) {
                    uploadUrl = uploadUrl.replace("https://tsapi.amap.com/", CoreConfig.testTsApiUrl);
                }
                uploadRequest.setUrl(uploadUrl);
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", mKey);
                String ts = RequestUtil.getTimestamp();
                // The signature is computed over params holding only the key, so ts and scode must
                // be added after this call.
                String plain = PayloadCodec.buildSignContent(params);
                String scode = RequestUtil.generateScode(mContext, ts, plain);
                params.put("ts", ts);
                params.put("scode", scode);
                uploadRequest.setParams(params);
                uploadRequest.setConnectionTimeout(TIME_OUT);
                uploadRequest.setSoTimeout(TIME_OUT);
                // X-INFO goes with every request until one request gets an OK reply. Because the
                // flag is static, that holds across all instances.
                uploadRequest.setNeedXInfo(!hadUploadXinfo);
                JSONObject jsonObject = buildPayload(type, entities);
                // A null payload leaves the request body unset, and UploadRequest then returns no
                // entity bytes.
                if (jsonObject != null) {
                    requestString = jsonObject.toString();
                    uploadRequest.setData(requestString);
                }
                // Without a network the request is not attempted. The listener gets errorType 1,
                // and the false return makes run re-queue the batch.
                if (!SCTXUtil.isNetworkAvailable(mContext)) {
                    StringBuffer errorPrint = new StringBuffer();
                    errorInfo.setErrorCode(-1);
                    errorInfo
                            .setErrorMsg("网络不可用");
                    errorInfo
                            .setErrorDetail("网络不可用");
                    if (TraceConfig.DEBUG) {
                        if (type == TraceConst.UPLOAD_DATA_TYPE_VEHICLE) {
                            errorPrint.append("上传车辆信息，");
                        } else {
                            errorPrint.append("上传订单信息，");
                        }
                        errorPrint
                                .append("失败！！！")
                                .append("data:")
                                .append(requestString)
                                .append("error:")
                                .append(errorInfo.toJson().toString());
                        TraceUtil.printLog(1, errorPrint.toString());
                    }
                    errorType = 1;
                    if (mUploadListener != null) {
                        mUploadListener.onUploadFinished(errorType, type,
                                requestString, errorInfo);
                    }
                    return false;
                }
                // A null response is treated as a transport failure, while any non-null response
                // counts as delivered.
                HttpResponse uploadNetEntity = HttpRequestExecutor.getInstance(false)
                        .makeBinaryRequest(uploadRequest, false);
                if (uploadNetEntity != null) {
                    isSuccess = true;
                    errorInfo = parseResponse(uploadNetEntity.data);
                    if (errorInfo.getErrorCode() != ERROR_CODE_OK) {
                        errorType = 2;
                        // A non-OK errcode still returns true, so the batch is not re-queued and
                        // only the listener sees the error.
                        isSuccess = true;
                    } else {
                        if (!hadUploadXinfo) {
                            hadUploadXinfo = true;
                        }
                    }
                } else {
                    errorInfo.setErrorCode(-1);
                    errorInfo.setErrorMsg("InnerError");
                    errorInfo
                            .setErrorDetail("Response Body is empty!!");
                    TraceUtil.reportLog("uploadError, entity is null!", "upTrace");
                    isSuccess = false;
                    errorType = 1;
                }
            } catch (Throwable e) {
                // An HTTP error keeps its status code, and any other throwable becomes code -1. In
                // both cases isSuccess stays false and errorType is 1.
                if (e instanceof NetworkException2) {
                    NetworkException2 exp = (NetworkException2) e;
                    errorInfo.setErrorCode(exp.getStatusCode());
                    errorInfo.setErrorMsg(exp.getErrorMessage());
                    errorInfo.setErrorDetail(exp.getErrorMessage());
                    TraceUtil.reportLog("uploadError, responseCode: " + exp.getStatusCode(),
                            "upTrace");
                } else {
                    errorInfo
                            .setErrorCode(-1);
                    errorInfo.setErrorMsg("NetException");
                    errorInfo.setErrorDetail(e.getMessage());
                    TraceUtil.reportLog("uploadError, error: " + e.getMessage(),
                            "upTrace");
                }
                errorType = 1;
            }
            if (TraceConfig.DEBUG) {
                StringBuffer printBuffer = new StringBuffer();
                if (type == TraceConst.UPLOAD_DATA_TYPE_VEHICLE) {
                    printBuffer.append("上传车辆信息，");
                } else {
                    printBuffer.append("上传订单信息，");
                }
                if (errorType != 0) {
                    printBuffer.append("失败！！！");
                    printBuffer.append("data:");
                    printBuffer.append(requestString);
                    printBuffer.append("error:");
                    printBuffer.append(errorInfo.toJson().toString());
                    TraceUtil.printLog(1, printBuffer.toString());
                } else {
                    printBuffer.append("成功！！！");
                    printBuffer.append("data:");
                    printBuffer.append(requestString);
                    TraceUtil.printLog(0, printBuffer.toString());
                }
                printBuffer.delete(0, printBuffer.length());
            }
            if (mUploadListener != null) {
                mUploadListener.onUploadFinished(errorType, type,
                        requestString, errorInfo);
            }
            return isSuccess;
        }

        /**
         * 构建上传订单信息
         *
         * @param uploadInfo
         * @return
         */
        private JSONObject buildOrderJson(UploadInfo uploadInfo) {
            try {
                // Returns null when the record, its order or its location is missing, and
                // buildPayload then leaves the record out.
                if (uploadInfo == null) {
                    return null;
                }
                OrderInfo orderInfo = uploadInfo.getOrderInfo();
                VehicleInfo vehicleInfo = uploadInfo.getVehicleInfo();
                AMapLocation location = uploadInfo.getLocation();
                if (orderInfo == null || location == null) {
                    return null;
                }
                JSONObject orderJson = orderInfo.toJson();
                // These keys are always present. vehicleID and vehicleType are overwritten below,
                // and vehicleType becomes the number 0 when no vehicle is attached.
                orderJson.put("amapOID", "");
                orderJson.put("vehicleID", "");
                orderJson.put("vehicleType", "");
                orderJson.put("type", 1);
                orderJson.put("statusTime", uploadInfo.getStatusTime());
                if (vehicleInfo != null) {
                    orderJson.put("vehicleID", vehicleInfo.getVehicleID());
                    orderJson.put("vehicleType", vehicleInfo.getVehicleType());
                } else {
                    orderJson.put("vehicleID", "");
                    orderJson.put("vehicleType", 0);
                }
                // Longitude comes first, then latitude, each rounded by the helper and joined by a
                // comma.
                orderJson.put("vehicleLocation",
                        SCTXUtil.roundTo6Decimals(location.getLongitude()) + ","
                                + SCTXUtil.roundTo6Decimals(location.getLatitude()));
                // Fixed zero coordinates are sent for these three points.
                orderJson.put("serviceStart", "0.0,0.0");
                orderJson.put("chargeStart", "0.0,0.0");
                orderJson.put("chargeEnd", "0.0,0.0");
                return orderJson;
            } catch (Throwable e) {
            }
            return null;
        }

        /**
         * 构建上传车辆信息
         *
         * @param uploadInfo
         * @return
         */
        private JSONObject buildVehicleJson(UploadInfo uploadInfo) {
            try {
                if (uploadInfo == null) {
                    return null;
                }
                VehicleInfo vehicleInfo = uploadInfo.getVehicleInfo();
                OrderInfo orderinfo = uploadInfo.getOrderInfo();
                AMapLocation location = uploadInfo.getLocation();
                // Returns null when the vehicle or location is missing, so the record is left out
                // of the payload. The order is optional and adds orderID only.
                if (vehicleInfo == null || location == null) {
                    return null;
                }
                JSONObject vehicleJson = vehicleInfo.toJson();
                vehicleJson.put("location", SCTXUtil.roundTo6Decimals(location.getLongitude()) + ","
                        + SCTXUtil.roundTo6Decimals(location.getLatitude()));
                // Accuracy, bearing and altitude go through the three-decimal formatter.
                vehicleJson.put("accuracy", TraceUtil.formatDoubleKeep3Point(location.getAccuracy()));
                vehicleJson.put("direction", TraceUtil.formatDoubleKeep3Point(location.getBearing()));
                vehicleJson.put("speed", TraceUtil.formatSpeedKM(location.getSpeed()));
                vehicleJson.put("height", TraceUtil.formatDoubleKeep3Point(location.getAltitude()));
                // 定位类型转换为上传接口的类型，其他类型为0
                int locType = 0;
                int type = location.getLocationType();
                // Location types 1, 5 and 6 are sent as 1, 2 and 3. For example, type 6 is sent as
                // 3 and type 2 as 0.
                switch (type) {
                    case 1 :
                        locType = 1;
                        break;
                    case 5 :
                        locType = 2;
                        break;
                    case 6 :
                        locType = 3;
                        break;
                }
                vehicleJson.put("locationtype", locType);
                // deviceTime is this device's clock when the JSON is built, while timestamp is the
                // location's own time, so the two can differ.
                vehicleJson.put("deviceTime", System.currentTimeMillis());
                vehicleJson.put("timestamp", location.getTime());
                if (orderinfo != null) {
                    vehicleJson.put("orderID", orderinfo.getOrderId());
                }
                return vehicleJson;
            } catch (Throwable e) {
            }
            return null;
        }

        /**
         * 整理上传数据
         *
         * @param type
         * @param entities
         * @return
         */
        private JSONObject buildPayload(int type, List<UploadInfo> entities) {
            // A type other than the two known ones keeps node "vehicles" with an empty array.
            // Records whose builder returns null are skipped, so the array can be shorter than the
            // input, or empty.
            JSONObject payloadJson = null;
            try {
                JSONArray dataArray = new JSONArray();
                String node = "vehicles";
                if (type == TraceConst.UPLOAD_DATA_TYPE_VEHICLE) {
                    node = "vehicles";
                    if (entities != null && entities.size() > 0) {
                        for (UploadInfo entity : entities) {
                            JSONObject jsonItemObject = buildVehicleJson(entity);
                            if (jsonItemObject != null) {
                                dataArray.put(jsonItemObject);
                            }
                        }
                    }
                } else if (type == TraceConst.UPLOAD_DATA_TYPE_ORDER) {
                    node = "orders";
                    if (entities != null && entities.size() > 0) {
                        for (UploadInfo entity : entities) {
                            JSONObject jsonItemObject = buildOrderJson(entity);
                            if (jsonItemObject != null) {
                                dataArray.put(jsonItemObject);
                            }
                        }
                    }
                }
                JSONObject data = new JSONObject();
                data.put(node, dataArray);
                payloadJson = new JSONObject();
                String msgId = "";
                try {
                    // msgid is a random UUID with its hyphens removed and lowercased, 32 hex
                    // characters. It stays empty if generation throws.
                    UUID uuid = UUID.randomUUID();
                    if (uuid != null) {
                        msgId = uuid.toString()
                                .replace("-", "").toLowerCase();
                    }
                } catch (Throwable e) {
                }
                payloadJson.put("msgid", msgId);
                payloadJson.put("type", node);
                payloadJson.put("key", mKey);
                payloadJson.put("time",
                        String.valueOf(System.currentTimeMillis()));
                payloadJson.put("data", data);
            } catch (Throwable e) {
                // Any JSON error drops the whole payload, and upload then sends the request
                // without a body.
                return null;
            }
            return payloadJson;
        }

        /**
         * 转换各种上传的错误
         *
         * @param responseData
         * @return
         */
        private UploadErrorInfo parseResponse(byte[] responseData) {
            // A null or empty body gives code -1, and an unparsable one gives -2. Neither equals
            // ERROR_CODE_OK, so upload reports errorType 2 while still returning true.
            UploadErrorInfo uploadErrorInfo = new UploadErrorInfo();
            try {
                if (responseData == null) {
                    uploadErrorInfo
                            .setErrorCode(-1);
                    uploadErrorInfo
                            .setErrorMsg("NetworkError");
                    uploadErrorInfo
                            .setErrorDetail("Response Body is null!!");
                    return uploadErrorInfo;
                }
                String responseString = "";
                responseString = new String(responseData, "UTF-8");
                if (TextUtils.isEmpty(responseString)) {
                    uploadErrorInfo
                            .setErrorCode(-1);
                    uploadErrorInfo
                            .setErrorMsg("NetworkError");
                    uploadErrorInfo
                            .setErrorDetail("Response Body is null!!");
                    return uploadErrorInfo;
                }
                JSONObject responseJson = new JSONObject(responseString);
                // A reply without errcode yields 0, which is not ERROR_CODE_OK, so it is reported
                // as an error. Only an errcode of exactly 10000 counts as success.
                int resultCode = responseJson.optInt("errcode", 0);
                String errMsg = responseJson.optString("errmsg");
                String errDetail = responseJson.optString("errdetail");

                uploadErrorInfo.setErrorCode(resultCode);
                // Message and detail are set only when non-empty. Otherwise the values of a new
                // UploadErrorInfo remain.
                if (!TextUtils.isEmpty(errMsg)) {
                    uploadErrorInfo.setErrorMsg(errMsg);
                }
                if (!TextUtils.isEmpty(errDetail)) {
                    uploadErrorInfo.setErrorDetail(errDetail);
                }
            } catch (Throwable e) {
                uploadErrorInfo
                        .setErrorCode(-2);
                uploadErrorInfo.setErrorMsg("NetworkError");
                uploadErrorInfo.setErrorDetail("Response Body is null!!");

                TraceUtil.reportLog("uploadError, error:" + e.getMessage(), "upTrace");
            }
            return uploadErrorInfo;
        }
    }

    /**
     * 设置上传结果回调接口
     *
     * @param uploadListener
     */
    public void setUploadListener(UploadListener uploadListener) {
        // Replaces any earlier listener. Passing null stops callbacks, since upload checks for
        // null before each call.
        mUploadListener = uploadListener;
    }
}
