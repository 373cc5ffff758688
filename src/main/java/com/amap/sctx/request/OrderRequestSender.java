/*
 * Base class for one order's push link. It owns a push client built from the application context
 * and sends push messages, exchange uploads and channel commands to abstract hooks that subclasses
 * implement. Outcomes go to a registered Android Handler as numbered messages. Push events come in
 * through mPushListener, are filtered by offlineMode, parsed against the current orderProperty and
 * passed to onPushMessage, while connect and disconnect become messages 1000 and 1001. Uploads run
 * on TaskExecutor threads, and every Handler post is serialized on a private lock, so nothing is
 * delivered until setHandler has been called.
 */
package com.amap.sctx.request;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.sctx.OrderProperty;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.SHandlerLog;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.request.push.PushClientManager;
import com.amap.sctx.request.push.PushMessageParser;
import com.amap.sctx.request.push.PushPayload;
import com.amap.sctx.request.push.WebSocketPushClient;
import com.amap.sctx.request.push.exchange.ExchangeResult;
import com.amap.sctx.request.push.exchange.log.ExchangeReplyResult;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SLog;

public abstract class OrderRequestSender {

    /**
     * Taken from SCTXConfig in the constructor; when it is null no push client is created, and
     * both post methods return without doing anything.
     */
    public Context context = null;
    public OrderProperty orderProperty = null;
    /**
     * Changes behaviour across the class: offline lets only push type "0" through, parses and
     * uploads with flag 0 instead of 1, sends on code 201 instead of 202, drops the 2004 result
     * notice and skips onExchangeResult.
     */
    public boolean offlineMode = false;
    public String orderId;

    /**
     * Target for every notice; while it is null, sendResponse and sendEmptyMessage silently drop
     * their messages.
     */
    private Handler handler = null;

    //推送客户端
    public PushClientManager pushClient = null;

    //推送字段
    public WebSocketPushClient pushChannel = null;
    /**
     * Written from push callbacks that may run on another thread, hence volatile; closeChannels
     * resets it only when a push client was present.
     */
    public volatile boolean connected = false;

    public OrderRequestSender(){
        context = SCTXConfig.getApplicationContext();
        // Instance field initializers, including mPushListener, run before this constructor body,
        // so the listener handed to the client here is never null.
        initPushClient();
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    /**
     * Can be called more than once, because both steps null their fields and skip anything already
     * gone.
     */
    public void release(){
        // 关闭通道
        closeChannels();
        //清空订单
        clearOrder();
    }

    /**
     * 清空订单数据
     */
    public void clearOrder(){
        this.orderId = null;
        this.orderProperty = null;
    }

    /**
     * 关闭通道
     */
    public void closeChannels(){
        // Each channel is torn down in its own try block, so a failure releasing the push client
        // still lets pushChannel be destroyed; errors are only printed.
        try{
            if(pushClient != null){
                pushClient.release();
                pushClient = null;
                connected = false;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        try{
            if(pushChannel != null){
                pushChannel.destroy();
                pushChannel = null;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * 是否已连接
     */
    public boolean isPushConnected() {
        // Returns false whenever no channel object exists, whatever the connected flag says.
        if(pushChannel != null){
            return pushChannel.isConnected();
        }
        return false;
    }

    /**
     * 初始化推送客户端
     */
    public void initPushClient(){
        if(context != null){
            // Connect, disconnect and message events from this client all arrive through
            // mPushListener.
            pushClient = new PushClientManager(context, mPushListener);
        }
    }

    private PushClientManager.PushCallback mPushListener = new PushClientManager.PushCallback() {

        private final  String tag = "AbstractBasicNetManager$mPushListener";

        @Override
        public void onMessage(String msgType, String result) {
            // Null or empty payloads are dropped before any filtering or logging.
            if (!TextUtils.isEmpty(result)) {
                //离线时只处理msgType为"0"的推送
                if (offlineMode && !"0".equals(msgType)) {
                    return;
                }
                // Parsed against whatever order is current at this moment, which is null before
                // setOrderProperty succeeds or after clearOrder; online passes 1, offline 0.
                PushPayload pushPayload = PushMessageParser.parse(msgType, result,
                        orderProperty, !offlineMode ? 1 : 0);
                SLog.i("sctxApush", "apushCallback","onEvent", "msgType:" + msgType + " | result:" + result);
                onPushMessage(pushPayload);
            }
        }

        @Override
        public void onDisconnected() {
            // Posts message 1001 with no data and no delay, then clears connected.
            sendEmptyMessage(1001, 0, "onDisConnect");
            connected = false;
            SLog.i("sctxApush", "apushCallback", "onDisconnect", "");
        }

        @Override
        public void onConnected() {
            sendEmptyMessage(1000, 0, "onConnect");
            connected = true;
            SLog.i("sctxApush", "apushCallback", "onConnect", "");
        }
    };

    /**
     * Given to the channel for upload outcomes; it forwards code, message and extra unchanged to
     * the subclass's onCommand.
     */
    public WebSocketPushClient.UploadCallback pushCallback = (code, message, extra) -> onCommand(code, message, extra);

    //声明通知中心的lock
    private final Object lock = new Object();

    /**
     * 发送推送消息
     * @param data 要发送的数据
     */
    public boolean sendPushData(final String data) {

        // Sends only while a channel exists and reports itself connected; otherwise it returns
        // false and the data is not queued.
        if(isPushConnected()){
            return pushChannel.send(offlineMode ? 201 : 202, data);
        }
        return false;
    }

    /**
     * 同步上传exchange消息
     */
    private void uploadExchangeMessage(final String apushExchange){
        // Stays null if the request throws anything other than SctxException; the finally block
        // still runs, so online the 2004 notice then goes out without a data bundle.
        ExchangeResult result = null;
        try{
            SLog.i("sctxApush", "exchange", "上传exchange消息，data:" + apushExchange);
            result = pushClient.requestExchange(apushExchange, !offlineMode ? 1 : 0);
        }catch (SctxException e){
            // An SctxException becomes a result carrying its code, its message and the detail text
            // looked up in SCTXConfig, so the Handler receives the failure like any other result.
            result = new ExchangeResult();
            result.errorCode = e.getErrorCode();
            result.errorMessage = e.getErrorMessage();
            result.errorDetail = SCTXConfig.getErrorDetail(e.getErrorCode());
        }catch (Throwable e){
            SLog.e("sctxApush", "exchangeError", "上传exchange消息异常 : " + ALCLogUtils.getExceptionMessage(e));
        }finally {
            // Codes 0 and 10000 both count as success and log nothing; any other code, such as -1,
            // logs a warning.
            if(result != null && result.errorCode != 0 && result.errorCode != 10000){
                SLog.w("sctxApush", "exchangeError", "上传exchange消息失败！！错误信息:" + result.errorCode + ", " + result.errorDetail);
            }
            //离线时不发送结果通知
            if (!offlineMode) {
                // No removal of earlier 2004 messages and no delay, so each online upload yields
                // its own notice.
                sendResponse(2004, result,
                        false, 0, "uploadAPushExchangeMessage");
            }
        }

    }

    /**
     * 异步上传exchange消息
     * @param apushExchange exchange消息所需数据
     */
    public synchronized void postExchangeMessage(final String apushExchange){
        // Returns quietly when there was no context or the channels were closed; the upload runs
        // later on a TaskExecutor thread, so the caller never waits on the network.
        if(pushClient == null){
            return;
        }
        TaskExecutor.getInstance().execute(() -> uploadExchangeMessage(apushExchange));
    }

    /**
     * 设置订单时回调（非离线模式），参数为订单id
     */
    public abstract void onExchangeResult(String apushExchange);

    /**
     * 推送通道回调
     */
    public abstract void onCommand(int code, String message, String extra);

    /**
     * 发送exchange消息
     */
    private void sendExchangeCommand(int cmdId, String version, String data){
        try{
            SLog.i("sctxApush", "exchange", "上传exchange消息，code:"+ cmdId +", msg:"+version+", cmdId:"+data);
            // Failures here are only logged or dropped; log commands never report anything to the
            // Handler.
            pushClient.sendLog(cmdId, version, data);
        }catch (SctxException e){
            ExchangeReplyResult result = new ExchangeReplyResult();
            result.errorCode = e.getErrorCode();
            result.errorMessage = e.getErrorMessage();
            result.errorDetail = SCTXConfig.getErrorDetail(e.getErrorCode());
        }catch (Throwable e){
            SLog.e("sctxApush", "exchangeError", "上传exchange消息异常 : " + ALCLogUtils.getExceptionMessage(e));
        }
    }

    /**
     * Same guard and threading as postExchangeMessage, but for log commands.
     */
    public synchronized void postExchangeCommand(int cmdId, String version, String data){
        if(pushClient == null){
            return;
        }
        TaskExecutor.getInstance().execute(() -> sendExchangeCommand(cmdId, version, data));
    }

    /**
     * 推送消息回调
     */
    public abstract void onPushMessage(PushPayload pushPayload);

    /**
     * 发送通知，不带额外参数
     */
    public void sendResponse(int msgId, Parcelable data, boolean removeNotice, long delay, String from) {
        sendResponse(msgId, data, removeNotice, delay, null, from);
    }


    /**
     * 发送通知
     */
    public void sendResponse(int msgId, Parcelable data, boolean removeNotice, long delay,
                                Bundle bundle, String from) {
        //解析额外参数
        String dataType = null;
        // The optional p_dataType extra is read outside the lock, and any failure just leaves
        // dataType null.
        try{
            if(bundle != null){
                dataType = bundle.getString("p_dataType", null);
            }
        }catch (Throwable throwable){
            // 忽略解析异常
        }

        // Building and posting both happen under lock; dispatchMessage takes the same lock again,
        // which Java allows because the monitor is reentrant for the same thread.
        synchronized (lock) {
            // handler为空时不发送
            if (null == handler) {
                return;
            }
            Message message = Message.obtain();
            message.what = msgId;
            // When data is null the message carries no bundle at all, so dataType, sendTime and
            // from are not sent either.
            if (data != null) {
                Bundle bundle_send = new Bundle();
                bundle_send.putParcelable("p_result", data);
                if(!TextUtils.isEmpty(dataType)){
                    bundle_send.putString("p_dataType", dataType);
                }
                // Stamped when the message is built, not when a delayed message is delivered.
                bundle_send.putLong("sendTime", System.currentTimeMillis());
                bundle_send.putString("from", from);
                message.setData(bundle_send);
            }
            SHandlerLog.i(msgId, "sctxHandler", "ResponseHandler", "send", "send msg:" + msgId + " | delay:" + delay + " | needRemove:" + removeNotice + " | from:" + from);
            // Cancels any pending message with the same id first, so only the newest stays queued;
            // for example, posting 2004 twice with delay 500 and removeNotice true delivers it
            // once.
            if (removeNotice) {
                handler.removeMessages(msgId);
            }
            dispatchMessage(message, delay);
        }
    }

    /**
     * 发送消息，延时时间大于0时延时发送
     *
     * @param message 要发送的消息
     * @param delayTime 延时时间
     */
    private void dispatchMessage(Message message, long delayTime) {
        synchronized (lock) {
            if (handler != null && message != null) {
                // Zero or negative delays post at once.
                if (delayTime > 0) {
                    handler.sendMessageDelayed(message, delayTime);
                } else {
                    handler.sendMessage(message);
                }
            }
        }
    }

    /**
     * 发送空消息
     * @param msgId 要发送的消息id
     * @param delay 延时时间
     */
    public void sendEmptyMessage(int msgId, long delay, String from) {
        synchronized (lock) {
            if (null != handler) {
                SHandlerLog.i(msgId, "sctxHandler", "ResponseHandler", "send", "send msg:" + msgId + " | delay:" + delay + " | from:" + from);
                if (delay > 0) {
                    handler.sendEmptyMessageDelayed(msgId, delay);
                } else {
                    handler.sendEmptyMessage(msgId);
                }
            }
        }
    }

    /**
     * 设置订单数据
     * 非离线模式下先回调onExchangeResult
     */
    public void setOrderProperty(OrderProperty orderProperty) {
        // A null property or an empty order id is logged and ignored, and the previous order stays
        // in place.
        if (orderProperty == null) {
            SLog.w("sctxApush", "setOrderError", "orderProperty is null");
            return;
        }

        String orderId = orderProperty.getOrderId();

        if(TextUtils.isEmpty(orderId)){
            SLog.w("sctxApush", "setOrderError", "orderId is null");
            return;
        }

        // onExchangeResult runs before the new fields are stored, so inside that callback orderId
        // and orderProperty still hold the previous order.
        if(!offlineMode){
            this.onExchangeResult(orderId);
        }

        this.orderProperty = orderProperty;
        this.orderId = orderId;
    }

}
