/*
 * Keeps a log trail of one route calculation, from the request for a route, through the server
 * requests, to the navigation callback, and records timing segments for each stage. Public entry
 * points hand their work to TaskExecutor, and state carries over between calls: the last order id
 * and status, a flag for the first calculation, and a counter of navigation calculations in
 * flight. calculateLog records each step and re-arms a single delayed timeout message on a private
 * HandlerThread. If no further step or result cancels that message within the timeout, SLogHandle
 * logs a timeout warning; calculateResultLog closes the sequence and tells the caller whether a
 * calculation was being tracked.
 */
package com.amap.sctx.alclog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.amap.sctx.alclog.net.NetworkServiceImpl;
import com.amap.sctx.cloudconfig.CloudConfigManager;
import com.amap.sctx.cloudconfig.bean.LogPerCloudConfig;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SLog;
import com.cynetia.log.SPerfLog;
import com.cynetia.log.SRLog;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ALC Slog Core
 *
 */
public class SLogCore {

    /**
     * Used by the one-argument calculateLog; while it is still null or "" (before any action, or
     * after reset), those calls are dropped by the empty check.
     */
    private String lastActionOrderId;

    /**
     * Last reported order status; the timeout warning includes it even though it may come from an
     * earlier action.
     */
    private int lastActionOrderStatus;
    /**
     * Navigation calculations in flight: the calculateDriveRoute and pushRouteGuideWithData steps
     * add one, and the two failure steps and a logged result take one away; request/response
     * timing and result logging run only while it is above zero.
     */
    private final AtomicInteger useNaviCalculateCount = new AtomicInteger(0);
    /**
     * Set when a pickup, wait or trip sequence starts, so the next successful result ends the
     * timing span and is marked "first"; it is cleared by a failure, a result or reset.
     */
    private boolean isFirstCalculate = false;
    /**
     * Chooses where the timeout warning goes: SRLog when true, SLog otherwise.
     */
    private boolean isReportTimeoutLog = false;
    /**
     * Delay in milliseconds before the timeout warning; it defaults to 60000, and a cloud value in
     * seconds replaces it, e.g. 30 becomes 30000.
     */
    private int mTimeout = 60 * 1000;

    private static final int TIMEOUT_MSG = 1001;

    /**
     * The one handler that runs the timeout check; every removeMessages(TIMEOUT_MSG) call here
     * cancels the pending check, because at most one is kept.
     */
    private final Handler mSlogHandler;

    private SLogCore() {
        lastActionOrderStatus = 0;
        // 监听超时
        HandlerThread slogThread = new HandlerThread("mSlogThread");
        // The thread must be started before getLooper() returns a usable looper for the handler.
        slogThread.start();
        mSlogHandler = new SLogHandle(slogThread.getLooper());
        // The cloud config is read only once, when the singleton is built, so later changes to the
        // timeout or report flag do not reach this instance.
        final LogPerCloudConfig cloudConfig = (LogPerCloudConfig) CloudConfigManager.getInstance().
                getCloudConfig("SCTXDriverSLogPerfConfig");
        if (cloudConfig != null) {
            mTimeout = cloudConfig.getSlogCalTimeout() * 1000;
            isReportTimeoutLog = cloudConfig.isSlogCalTimeoutEnable();
        }
    }

    /**
     * The holder class defers building the singleton until the first getInstance call, and class
     * initialisation makes that creation happen once.
     */
    public static class SLogCoreHolder {
        private static final SLogCore INSTANCE = new SLogCore();

        private SLogCoreHolder() {
        }
    }

    public static SLogCore getInstance() {
        return SLogCoreHolder.INSTANCE;
    }

    /**
     * Reuses the order id and status of the previous action, so a behavior reported before any
     * full call is dropped because the id is still empty.
     */
    public void calculateLog(String behavior) {
        calculateLog(lastActionOrderId, lastActionOrderStatus, behavior, "", "");
    }

    public void calculateLog(String orderId, int orderStatus, String behavior, String type) {
        calculateLog(orderId, orderStatus, behavior, type, "");
    }

    /**
     * @param orderId     订单id
     * @param orderStatus 订单状态
     * @param behavior    行为
     * @param type        类型
     * @param msg         消息
     */
    public void calculateLog(String orderId, int orderStatus, String behavior, String type, String msg) {
        // An empty order id or behavior returns before anything is logged or any state changes, so
        // the later empty check on orderId always passes.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(behavior)) {
            return;
        }
        // Runs off the calling thread, so the fields change on the executor thread while
        // SLogHandle reads them on the handler thread.
        TaskExecutor.getInstance().execute(() -> logCalculateAction(behavior, type, msg, orderId, orderStatus));
    }


    /**
     * 算路行为日志
     *
     * @param behavior    事件
     * @param type        类型
     * @param msg         msg
     * @param orderId     订单id
     * @param orderStatus 订单状态
     */
    private void logCalculateAction(String behavior, String type, String msg, String orderId, int orderStatus) {
        // Picks SRLog.e over SRLog.i for the summary line; only the three failure behaviors set
        // it.
        boolean isError = false;
        // Behaviors not named here, and "queryAllRequest"/"queryAllResponse", are still logged and
        // still re-arm the timeout; the request/response cases instead return early when no
        // navigation calculation is counted.
        switch (behavior) {
            case "pickup":
                // 发送上车前的算路前记录性能时长
                SPerfLog.start("pickUpTiming_android", "发送消息-调用导航api", 4);
                isFirstCalculate = true;
                break;
            case "wait":
            case "trip":
                // 接单、行程中出现的算路前记录性能时长
                SPerfLog.start("routeRestoreTiming_android", "发送消息-调用还原接口", 4);
                isFirstCalculate = true;
                break;
            // 调用导航接口算路
            case "calculateDriveRoute":
                // The type names which sequence this calculation belongs to, so the matching perf
                // key receives the segment.
                if ("pickup".equals(type)) {
                    // 上车算路 - 调用导航接口
                    SPerfLog.addTiming("pickUpTiming_android", "调用导航api-请求算路接口");
                } else if ("wait".equals(type) || "trip".equals(type)) {
                    // For a wait or trip sequence the restore span is dropped and a separate trip
                    // span starts, so only trip timing continues from here.
                    SPerfLog.remove("routeRestoreTiming_android");
                    // 接单算路 - 调用导航接口
                    SPerfLog.start("routeTripTiming_android", "发送消息-调用导航api", 3);
                }
                // 调用计数器计数
                useNaviCalculateCount.incrementAndGet();
                break;
            case "pushRouteGuideWithData":
                // 算路还原 - 算路成功
                SPerfLog.addTiming("routeRestoreTiming_android", "调用导航api-导航算路成功回调");
                useNaviCalculateCount.incrementAndGet();
                break;
            // 导航失败回调
            case "calculateDriveRouteFail":
            // Both failure cases undo the increment, clear the first flag, and cancel the timeout,
            // then fall through to set isError.
            case "pushRouteGuideWithDataFail":
                isFirstCalculate = false;
                useNaviCalculateCount.decrementAndGet();
                // Cancelled here, and near the end of the method the timeout is not re-armed for
                // these two behaviors, so a failed calculation leaves no pending timeout.
                mSlogHandler.removeMessages(TIMEOUT_MSG);
                // 其它失败都算
            case "queryAllResponseFail":
                isError = true;
                break;
            case "guideRequest":
                if (!isUseNaviCalculate()) {
                    return;
                }
                break;
            // 请求算路接口
            case "pickupDrivingRequest":
                if (!isUseNaviCalculate()) {
                    return;
                }
                // 上车中
                SPerfLog.addTiming("pickUpTiming_android", "请求算路接口-返回算路结果");
                break;
            case "pickupDrivingResponse":
                if (!isUseNaviCalculate()) {
                    return;
                }
                SPerfLog.addTiming("pickUpTiming_android", "返回算路结果-导航算路成功回调");
                break;
            case "tripDrivingRequest":
                if (!isUseNaviCalculate()) {
                    return;
                }
                // 接单中
                SPerfLog.addTiming("routeTripTiming_android", "请求算路接口-返回算路结果");
                break;
            case "tripDrivingResponse":
                if (!isUseNaviCalculate()) {
                    return;
                }
                SPerfLog.addTiming("routeTripTiming_android", "返回算路结果-导航算路成功回调");
                break;
            // 还原接口计算
            case "queryAllRequest":
                // The restore-span segments are added without the counter check, unlike the pickup
                // and trip segments.
                SPerfLog.addTiming("routeRestoreTiming_android", "请求还原接口-还原接口返回");
                break;
            case "queryAllResponse":
                SPerfLog.addTiming("routeRestoreTiming_android", "还原接口返回-调用导航api");
                break;
            default:
                break;
        }
        // Example: type "trip" and msg "ok" give {"from":"trip","msg":"ok"}; a put failure is
        // ignored, so the payload may be partial.
        JSONObject logMsg = new JSONObject();
        try {
            logMsg.put("from", type);
            logMsg.put("msg", msg);
        } catch (JSONException ignored) {
        }
        if (isError) {
            SRLog.e("sctxCalculate", behavior, orderId, logMsg.toString());
        } else {
            SRLog.i("sctxCalculate", behavior, orderId, logMsg.toString());
        }
        if (!TextUtils.isEmpty(orderId)) {
            lastActionOrderId = orderId;
        }
        // The order status is stored even when it is 0, so a later timeout reports the most recent
        // status.
        lastActionOrderStatus = orderStatus;
        // 发消息监测超时
        mSlogHandler.removeMessages(TIMEOUT_MSG);
        // Each other behavior, "queryAllResponseFail" included, starts a fresh timeout tagged with
        // its name, so the timer always measures from the latest step.
        if (!"calculateDriveRouteFail".equals(behavior) && !"pushRouteGuideWithDataFail".equals(behavior)) {
            setHandlerMsg(behavior);
        }
    }

    /**
     * 算路成功日志
     *
     * @param orderId     orderId
     * @param type        算路类型
     * @param isSucess    是 true / 否 false
     * @param logMsg      logMsg
     * @param listener listener
     */
    public void calculateResultLog(String orderId, String type, boolean isSucess, String logMsg, SLogCallback listener) {
        // The listener is called on the executor thread, not on the caller's thread.
        TaskExecutor.getInstance().execute(() -> notifyCalculateResult(logMsg, type, isSucess, orderId, listener));
    }

    /**
     * 算路成功后回调
     *
     * @param logMsg      成功或失败的日志
     * @param type        算路类型
     * @param isSucess 算路状态，成功或失败
     */
    private void notifyCalculateResult(String logMsg, String type, boolean isSucess, String orderId, SLogCallback listener) {
        // 算路结束后，移除超时监测事件
        boolean isCalculating = false;
        // A result of either kind ends the wait, so the pending timeout is cancelled before
        // anything else.
        mSlogHandler.removeMessages(TIMEOUT_MSG);
        // 导航计算结果回调
        if (!TextUtils.isEmpty(type) && isUseNaviCalculate() && isFirstCalculate) {
            // The type is used as the perf key: on success the span ends and its data goes to the
            // PerfCallback for that type; on failure it is discarded without a report.
            isCalculating = true;
            if (isSucess) {
                SPerfLog.end(type, PerfCallback.getInstance(type).getPerfLogCallback());
            } else {
                SPerfLog.remove(type);
            }
            // The message is parsed as JSON to add "first":1; if it is not valid JSON, the
            // exception is swallowed and the original text is logged unchanged.
            if (isFirstCalculate) {
                try {
                    JSONObject logJson = new JSONObject(logMsg);
                    logJson.put("first", 1);
                    logMsg = logJson.toString();
                } catch (JSONException ignored) {
                }
                isFirstCalculate = false;
            }
        }
        // The success or failure line is written only while the counter is above zero, and clear()
        // then takes one away, so a second result for the same calculation is not logged.
        if (isUseNaviCalculate()) {
            isCalculating = true;
            if (isSucess) {
                SRLog.i("sctxCalculate", "onCalculateSuccess", orderId, logMsg);
            } else {
                SRLog.e("sctxCalculate", "onCalculateFailed", orderId, logMsg);
            }
            clear();
        }
        listener.onLogResult(isCalculating);
    }

    /**
     * Clears the first flag and decrements the counter for the calculation that has just finished.
     */
    private void clear() {
        isFirstCalculate = false;
        // 算路结束减一
        useNaviCalculateCount.decrementAndGet();
    }

    /**
     * 重置状态
     */
    public void reset() {
        // Done on the executor like the other entry points, so the reset takes its place in order
        // behind work already submitted there.
        TaskExecutor.getInstance().execute(this::resetState);
    }

    /**
     * Clears all tracked state and cancels the timeout; afterwards the one-argument calculateLog
     * is ignored until a full call supplies an order id again.
     */
    private void resetState() {
        lastActionOrderId = "";
        lastActionOrderStatus = 0;
        isFirstCalculate = false;
        useNaviCalculateCount.set(0);
        mSlogHandler.removeMessages(TIMEOUT_MSG);
    }

    private boolean isUseNaviCalculate() {
        return useNaviCalculateCount.get() > 0;
    }

    /**
     * Tags the message with the behavior name, which the handler later logs as "tag".
     */
    private void setHandlerMsg(String type) {
        if (mSlogHandler != null) {
            Message message = Message.obtain(mSlogHandler);
            message.what = TIMEOUT_MSG;
            message.obj = type;
            mSlogHandler.sendMessageDelayed(message, mTimeout);
        }
    }

    /**
     * A non-static inner class, so when the message fires it reads the outer instance's current
     * order, status and first flag.
     */
    public class SLogHandle extends Handler {
        public SLogHandle(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // 各种日志上报超时
            if (msg.what == TIMEOUT_MSG) {
                // Example: after "queryAllRequest" with the default delay, the payload holds tag
                // "queryAllRequest", timeout 60000, the network status, the last order status, and
                // first 1 or 0.
                JSONObject logMsg = new JSONObject();
                try {
                    logMsg.put("tag", msg.obj.toString());
                    logMsg.put("timeout", mTimeout);
                    logMsg.put("net", NetworkServiceImpl.getInstance().getNetworkStatus());
                    logMsg.put("status", lastActionOrderStatus);
                    logMsg.put("first", isFirstCalculate ? 1 : 0);
                } catch (JSONException ignored) {
                }
                if (isReportTimeoutLog) {
                    SRLog.w("sctxCalculate", "timeout", lastActionOrderId, logMsg.toString());
                } else {
                    SLog.w("sctxCalculate", "timeout", lastActionOrderId, logMsg.toString());
                }
            }
        }
    }

    /**
     * Receives true when a navigation calculation was being tracked when the result arrived.
     */
    public interface SLogCallback {
        void onLogResult(boolean isCalculating);
    }
}
