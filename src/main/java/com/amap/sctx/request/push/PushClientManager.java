/*
 * Keeps one push connection for an order session and relays its traffic to a PushCallback. connect
 * builds a PushTokenInfo from the driver id, product id and user type, derives a session id, turns
 * the token into a URL and opens an ApushClient. One ApushCallbacks instance serves all four of
 * the client's callback roles. requestExchange later copies that token into each exchange message.
 * Unread-count events are answered with batched unread requests, other events go to the listener,
 * and release drops the references after disconnecting.
 */
package com.amap.sctx.request.push;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.apush.ApushClient;
import com.alibaba.apush.ApushConnectCallback;
import com.alibaba.apush.ApushDisConnectCallback;
import com.alibaba.apush.ApushEventCallback;
import com.alibaba.apush.ApushReConnectCallback;
import com.alibaba.apush.socketio.Acknowledge;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.request.push.exchange.ExchangeMessage;
import com.amap.sctx.request.push.exchange.ExchangeParam;
import com.amap.sctx.request.push.exchange.ExchangeRequest;
import com.amap.sctx.request.push.exchange.ExchangeResult;
import com.amap.sctx.request.push.exchange.log.ExchangeReplyParam;
import com.amap.sctx.request.push.exchange.log.ExchangeReplyRequest;
import com.amap.sctx.request.push.exchange.log.ExchangeReplyResult;
import com.amap.sctx.utils.PreferenceUtils;
import com.amap.sctx.utils.SCTXUtil;
import com.cynetia.log.SLog;

import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Headers;
import unnamed.RequestUtil;

public class PushClientManager {
    /**
     * One object registered as the client's disconnect, reconnect, connect and event callback.
     */
    private ApushCallbacks callbacks;

    private PushCallback callback;

    private ApushClient client;

    private Context context;

    /**
     * Set by connect and cleared by release; requestExchange reads it to fill each message.
     */
    private PushTokenInfo requestInfo = null;

    public PushClientManager(Context context, PushCallback callback) {
        super();
        this.callback = callback;
        this.context = context;

        callbacks = new ApushCallbacks();
    }

    public static PushCallback getCallback(PushClientManager manager) {
        return manager.callback;
    }

    public void connect(String driverId, String productId, int userType) {
        // Returns early only when both ids are empty; either id alone is enough to connect.
        if (android.text.TextUtils.isEmpty(driverId) && android.text.TextUtils.isEmpty(productId)) {
            SLog.e("sctxApush", "connectError", "idNull", "driverId and orderId is null");
            return;
        }
        // Only a connected client is closed before the new one replaces the field.
        if (client != null && client.isConnected()) {
            // 断开旧连接
            client.close();
        }
        requestInfo = new PushTokenInfo();
        requestInfo.setAppName("sctx");
        requestInfo.setUserType(userType);
        // The product id is stored as the token's order id and also feeds the session id.
        requestInfo.setOrderId(productId);
        requestInfo.setDriverId(driverId);
        String sessionId = buildSessionId(context, productId, userType);
        requestInfo.setUserId(sessionId);
        String apushUrl = PushUrlBuilder.buildUrl(requestInfo, context);
        //建立新连接
        connectApush(apushUrl);
    }


    private String buildSessionId(Context context, String productId, int userType) {
        // The device id is created once as a random UUID and kept in preferences, so later
        // sessions on the device reuse it.
        String did = PreferenceUtils.getStringPref(context, "amap_sctx_config", "deviceInfo");
        if (TextUtils.isEmpty(did)) {
            did = UUID.randomUUID().toString();
            PreferenceUtils.putPref(context, "amap_sctx_config", "deviceInfo", did);
        }
        // The session id is SCTXUtil.encodeSignature over the product id, user type and device id;
        // if that yields nothing, a fresh random UUID is used, which differs on every call.
        String sessionId = SCTXUtil.encodeSignature(productId, userType, did);
        if (TextUtils.isEmpty(sessionId)) {
            sessionId = UUID.randomUUID().toString();
        }
        return sessionId;
    }

    public void disconnect() {
        try {
            // The field is null after a first call, so a second call does nothing; it is cleared
            // even when close throws.
            if (client != null) {
                SLog.i("sctxApush", "disconnect", "");
                try {
                    client.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                client = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void connectApush(String url) {
        try {
            Headers headers = new Headers();
            headers.add("Accept-Encoding", "gzip,deflate");
            headers.add("User-Agent", "AMAP_SDK_Android_SCTX_5.3.0");
            headers.add("X-INFO", RequestUtil.getXInfo(context));
            headers.add("platinfo", String.format(Locale.US, "platform=Android&sdkversion=%s&product=%s", "5.3.0", "sctx"));
            headers.add("logversion", "2.1");
            // Test mode takes the push endpoint and key from CoreConfig instead of the built-in
            // ones.
            if (!CoreConfig.testMode) {
                client = ApushClient.getInstance("https://tsapi-apush.amap.com/", "amap_tsapi_sctx", url, null, null, context, callbacks, callbacks, callbacks, callbacks, headers);
            } else {
                SLog.i("sctxApush", "connectTest", "使用push地址: " + CoreConfig.pushUrl);
                client = ApushClient.getInstance(CoreConfig.pushUrl, CoreConfig.pushKey, url, null, null, context, callbacks, callbacks, callbacks, callbacks, headers);
            }
        } catch (Throwable e) {
            // The failure is only logged, and client keeps whatever value it held before.
            SLog.e("sctxApush", "connectError", "realConnectException", "apush connect Throwable: " + ALCLogUtils.getExceptionMessage(e));
        }
    }

    public synchronized ExchangeResult requestExchange(String data, int requestType) throws Throwable {
        ExchangeMessage message = new ExchangeMessage();
        // The token is read once into a local so all copied fields come from the same token, even
        // if connect or release swaps the field meanwhile. With no token, the message goes out
        // with its defaults.
        PushTokenInfo tokenInfo = requestInfo;
        if (tokenInfo != null) {
            message.appName = tokenInfo.getAppName();
            message.msgType = "0";
            message.orderId = tokenInfo.getOrderId();
            message.requestType = requestType;
            message.protocol = 1;
            message.sdkType = tokenInfo.getSdkType();
            message.userId = tokenInfo.getUserId();
            message.userType = tokenInfo.getUserType();
            message.data = data;
            message.driverId = tokenInfo.getDriverId();
        }
        ExchangeParam param = new ExchangeParam(message);
        ExchangeRequest request = new ExchangeRequest(context, param);
        return request.execute();
    }

    public synchronized ExchangeReplyResult sendLog(int level, String tag, String message) throws Throwable {
        ExchangeReplyParam parcel = new ExchangeReplyParam();
        // The level goes out as code, the tag as msg and the message text as cmdId.
        parcel.code = level;
        parcel.msg = tag;
        parcel.cmdId = message;
        ExchangeReplyRequest request = new ExchangeReplyRequest(context, parcel);
        return request.execute();
    }

    public void release() {
        // Closes the client before dropping the references; a callback arriving later finds
        // callback null and forwards nothing.
        disconnect();
        requestInfo = null;
        callback = null;
        callbacks = null;
        context = null;
    }

    public class ApushCallbacks implements ApushDisConnectCallback, ApushReConnectCallback, ApushConnectCallback, ApushEventCallback {

        @Override
        public void onEvent(ApushClient apushClient, JSONObject msgBody, Acknowledge acknowledge) {
            try {
                msgBody.optString("app");
                String msgType = msgBody.optString("msgType");
                String msgArg = msgBody.optString("arg");
                msgBody.optString("topic");
                if (msgType.equals("reqUnReadMsgCount")) {
                    // arg holds the unread count; a non-numeric arg throws, and the catch below
                    // logs it.
                    int count = Integer.parseInt(msgArg);
                    sendUnreadRequest(PushClientManager.this, apushClient, count);
                } else {
                    if (callback != null) {
                        // Every other message type is forwarded to the listener with the whole
                        // body as JSON text.
                        callback.onMessage(msgType, msgBody.toString());
                    }
                }
            } catch (Exception e) {
                SLog.e("sctxApush", "apushCallbackError", "eventError", ALCLogUtils.getExceptionMessage(e));
            }
        }

        @Override
        public void onConnectCompleted(ApushClient client, String host, int port) {
            try {
                // If asking for the unread count throws, onConnected is not called.
                client.reqUnReadMsgCount();
                if (callback != null) {
                    callback.onConnected();
                }
            } catch (JSONException e) {
                SLog.e("sctxApush", "apushCallbackError", "connectCompleted", ALCLogUtils.getExceptionMessage(e));
            }
        }

        @Override
        public void onReConnect(ApushClient client, String host, int port) {
            try {
                client.reqUnReadMsgCount();
                // Unlike a first connect, a reconnect also calls reqUnReadMsg(3) before notifying
                // the listener.
                client.reqUnReadMsg(3);
                if (callback != null) {
                    callback.onConnected();
                }
            } catch (JSONException e) {
                SLog.e("sctxApush", "apushCallbackError", "reconnectError", ALCLogUtils.getExceptionMessage(e));
            }
        }

        @Override
        public void onDisConnect(ApushClient client) {
            if (callback != null) {
                callback.onDisconnected();
            }
        }

    }

    /**
     * Static bridge that the inner callback class uses to reach the private batching method.
     */
    public static void sendUnreadRequest(PushClientManager manager, ApushClient apushClient, int count) throws JSONException {
        manager.requestUnreadMessages(apushClient, count);
    }

    // the server accepts at most 500 unread messages per request
    private void requestUnreadMessages(ApushClient client, int count) throws JSONException {
        // A null client sends nothing.
        if (client != null) {
            if (count > 500) {
                // For example, count 1203 gives times 2, so two requests of 500 and then one of
                // 203; count 1000 gives two of 500 followed by reqUnReadMsg(0).
                int times = count / 500;
                for (int i = 0; i < times; i++) {
                    client.reqUnReadMsg(500);
                }
                client.reqUnReadMsg(count - 500 * times);
            } else {
                // Counts of 500 or less, including 0 or negative values, go out in a single call.
                client.reqUnReadMsg(count);
            }
        }
    }


    /**
     * Listener for connection state and forwarded push messages; onMessage receives the message
     * type and the full body text.
     */
    public interface PushCallback {
        void onConnected();

        void onDisconnected();

        void onMessage(String msgType, String message);
    }

}
