/*
 * Keeps one long-lived websocket connection per instance for uploading positions and reports each
 * upload's outcome to an UploadCallback. The constructor creates a handler thread and the client,
 * then connects. The client's listener callbacks update the volatile connected and connecting
 * flags that send, reconnect and disconnect check. A successful send of business type 201 or 202
 * is parsed in uploadPosition and passed to the callback, while a failed one closes the link with
 * code 4100, after which onDisConnected schedules a delayed reconnect on the handler thread until
 * five consecutive failures. The static longConnectionEnabled switch is checked on every
 * isConnected and send, and finding it off destroys the instance.
 */
package com.amap.sctx.request.push;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.core.CoreConfig;
import com.amap.sctx.core.SctxException;
import com.amap.sctx.utils.PositionLogUtils;
import com.amap.sctx.utils.SCTXUtil;
import com.amap.websocket.client.MessageInfo;
import com.cynetia.log.SLog;

import org.json.JSONObject;

import unnamed.CryptoUtils;
import unnamed.WebSocketClient;
import unnamed.WebSocketConfig;
import unnamed.WebSocketListener;

public class WebSocketPushClient {
    /**
     * Shared by all instances; it is read at construction and again on each isConnected and send
     * call, so clearing it later tears existing clients down on their next use.
     */
    public static boolean longConnectionEnabled = true;
    private boolean isDriver = false;
    /**
     * Counts consecutive 4100 disconnects since the last successful position upload; it stops the
     * delayed reconnects at five.
     */
    private volatile int reconnectCount = 0;
    private volatile boolean connected = false;
    private volatile boolean connecting = false;
    private volatile boolean closing = false;
    private Context context;
    private WebSocketThread thread = null;
    private MessageHandler handler = null;
    private String uniqueId = "";
    private UploadCallback callback = null;
    private WebSocketClient client = null;
    /**
     * Makes isConnected log the disabled warning only once per instance.
     */
    private boolean warnedDisabled = false;

    /**
     * Returns early with a null client when the context or unique id is missing or long
     * connections are disabled; such an instance never connects, and send and isConnected report
     * false. The unique id is stored before the disabled check, so later log lines still show it.
     */
    public WebSocketPushClient(Context context, UploadCallback callback, String uniqueId, boolean isDriver) {
        if (context == null) {
            SLog.e("sctxWebsocket", "initError", "context为空");
            return;
        }

        if (TextUtils.isEmpty(uniqueId)) {
            SLog.e("sctxWebsocket", "initError", "唯一ID为空");
            return;
        }

        this.uniqueId = uniqueId;

        if (!WebSocketPushClient.longConnectionEnabled) {
            SLog.w("sctxWebsocket", "disableWebsocket", "websocket 当前设置为不使用长链接上传位置，不进行初始化！");
            return;
        }

        this.isDriver = isDriver;
        this.callback = callback;
        // Holding the application context instead of the passed one keeps the client from
        // retaining a short-lived context such as an activity.
        this.context = context.getApplicationContext();

        initClient();
    }

    private void initClient() {
        thread = new WebSocketThread("SCTXWebSocketThread");
        // The thread is started before getLooper, which waits until the looper exists; the handler
        // then runs reconnect on this thread.
        thread.start();
        handler = new MessageHandler(thread.getLooper());

        WebSocketConfig config = new WebSocketConfig();
        String serviceUrl = "wss://ric-ws.amap.com/ws/openapi/driver/sdk";
        if (CoreConfig.debugEnabled) {
            serviceUrl = CoreConfig.testWebSocketUrl;
            SLog.i("sctxWebsocket", "websocketTest", "使用websocket服务地址：" + serviceUrl);
        }
        config.setUrl(serviceUrl);
        config.setUniqueId(uniqueId);
        config.setMaxRetry(3);
        config.setHeartbeatInterval(60);
        config.setClientInfo(SCTXUtil.getSdkConfig());

        // Same key rule as the token URL: a non-empty test key comes first.
        if (!TextUtils.isEmpty(CoreConfig.testKey)) {
            config.setKey(CoreConfig.testKey);
            SLog.i("sctxWebsocket", "websocketTest", "websocket 使用测试key: " + CoreConfig.testKey);
        } else {
            config.setKey(CryptoUtils.getKey(context));
        }

        client = new WebSocketClient(context, config);
        client.setListener(webSocketClientListener);
        connect();
    }

    private void reconnect() {
        // Skips when an attempt is already in progress or the link is up, so repeated reconnect
        // messages do not start parallel attempts; connecting stays true until a listener callback
        // clears it.
        if (client != null && !connecting && !connected) {
            SLog.i("sctxWebsocket", "reconnect", "重新建立websocket连接：" + uniqueId);
            client.reconnect();
            connecting = true;
        }
    }

    public boolean isConnected() {
        // Disabling has a side effect here: the instance is destroyed and will not reconnect.
        if (!WebSocketPushClient.longConnectionEnabled) {
            if (!warnedDisabled) {
                SLog.w("sctxWebsocket", "initError", "websocket 当前设置为不使用长链接上传位置！");
                warnedDisabled = true;
            }
            destroy();
            return false;
        }
        return connected;
    }

    /**
     * true only means the client returned a non-empty message id; the upload result arrives later
     * through the listener's success or failure callback. Nothing is held back while disconnected;
     * the call just returns false.
     */
    public boolean send(int type, String info) {
        if (!WebSocketPushClient.longConnectionEnabled) {
            SLog.w("sctxWebsocket", "sendError", "websocket 当前设置为不使用长链接上传位置, 无法发送消息！");
            destroy();
            return false;
        }
        if (connected && client != null) {
            if (!client.isAvailable()) {
                SLog.w("sctxWebsocket", "sendError", "长连接不可用，暂时无法发送消息");
                return false;
            }

            String messageId = client.sendMessage(type, info);

            if (TextUtils.isEmpty(messageId)) {
                SLog.w("sctxWebsocket", "sendError", "使用长连接发送消息，返回的messageId为空");
                return false;
            } else {
                return true;
            }
        }

        return false;
    }

    private void disconnect(int errorCode) {
        // The close is sent only while connected, but both flags are cleared in every case, which
        // lets reconnect pass its guard afterwards.
        if (client != null && connected) {
            SLog.i("sctxWebsocket", "disconnect", "断开websocket连接：" + uniqueId);
            client.close(errorCode, getCloseReason(errorCode));
        }

        connected = false;
        connecting = false;
    }

    public void destroy() {
        // Pending messages are removed first so a scheduled reconnect cannot run after teardown;
        // the null checks make repeated calls, as from send and isConnected, harmless.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (thread != null) {
            thread.quit();
            thread = null;
        }

        if (client != null) {
            SLog.i("sctxWebsocket", "destroy", "销毁websocket连接：" + uniqueId);
            client.destroy();
        }

        client = null;

        connecting = false;
        connected = false;
    }

    private void connect() {
        if (client != null) {
            SLog.i("sctxWebsocket", "connect", "开始建立websocket连接：" + uniqueId);
            client.connect();
            connecting = true;
        }
    }

    private void handleUploadResult(int bizType, String result) {
        // A successful position upload resets the failure count, so the next 4100 disconnect
        // starts a new run of up to five reconnect attempts.
        switch (bizType) {

            case 201:
            case 202:
                reconnectCount = 0;
                uploadPosition(result);
                break;

            default:
                break;
        }
    }

    private void uploadPosition(String result) {
        // An empty result gets no callback at all.
        if (TextUtils.isEmpty(result)) {
            return;
        }

        String url = isDriver ? "ws/upload/driverPosition" : "ws/upload/passengerPosition";
        // Starts from error 1000 and its detail, which the callback receives when the result has
        // no "errcode" or cannot be parsed.
        int errorCode = 1000;
        String errorMsg = SCTXConfig.getErrorDetail(1000);
        String errorDetail = SCTXConfig.getErrorDetail(1000);

        try {
            PositionLogUtils.logUpload(context, result, url, isDriver);

            JSONObject jResult = new JSONObject(result);
            if (jResult.has("errcode")) {
                errorCode = jResult.optInt("errcode");
                errorMsg = jResult.optString("errmsg");
                if (jResult.has("errdetail")) {
                    errorDetail = jResult.optString("errdetail");
                }

                // Codes 0 and 10000 are not logged as failures, but every code, these included, is
                // still passed to the callback.
                if (errorCode != 0 && errorCode != 10000) {
                    SLog.w("uploadPosition", "uploadPositionError", "通过WS上传位置信息失败！info：" + jResult);
                }
            }
        } catch (SctxException e) {
            // The exception's detail fills both the message and the detail.
            errorCode = e.getErrorCode();
            errorMsg = e.getErrorDetail();
            errorDetail = errorMsg;
            SLog.w("uploadPosition", "uploadPositionError",
                    "通过WS上传位置信息，鉴权失败！errorCode: " + e.getErrorCode() + ", detail: " + e.getErrorDetail());
        } catch (Throwable e) {
            SLog.w("uploadPosition", "uploadPositionError", "解析通过WS返回的tsapi信息异常:" + ALCLogUtils.getExceptionMessage(e));
        } finally {
            // The finally block runs the callback once for every non-empty result, even after an
            // exception, with whatever values were set before it.
            if (callback != null) {
                callback.onResult(errorCode, errorMsg, errorDetail);
            }
        }
    }

    /**
     * Only 4100, the code used after a failed position send, has a reason text; other codes close
     * with an empty reason.
     */
    private String getCloseReason(int errorCode) {
        switch (errorCode) {
            case 4100:
                return "upload position info failed.";
            default:
                return "";
        }
    }

    private WebSocketListener webSocketClientListener = new WebSocketListener() {

        private final String listenerTag = "SCTXWebSocketClient$webSocketClientListener";

        // 连接建立成功
        @Override
        public void onConnected() {
            final String logMethod = "websocketCallback";
            SLog.i("sctxWebsocket", logMethod, "onConnect", "mUniqueId：" + uniqueId);
            connecting = false;
            connected = true;
        }

        // 连接断开
        @Override
        public void onDisConnected(int closeCode, String closeReason, boolean closedByServer) {
            connecting = false;
            connected = false;
            final String logMethod = "websocketCallback";
            SLog.i("sctxWebsocket", logMethod, "onDisconnect", "mUniqueId：" + uniqueId);
            // 4100为上传位置失败，延时重连，连续失败达到上限后不再重连
            if (closeCode == 4100) {
                if (handler != null) {
                    // Removing any pending reconnect first keeps at most one scheduled. Trace:
                    // failures one to four each schedule a reconnect after 60000 ms; the fifth
                    // raises the count to 5 and only logs, as does every later 4100 close until
                    // handleUploadResult resets the count.
                    handler.removeMessages(1);
                    reconnectCount++;
                    if (reconnectCount < 5) {
                        handler.sendEmptyMessageDelayed(1, 60000L);
                    } else {
                        SLog.w("sctxWebsocket", logMethod, "onDisconnect", "websocket 上传位置连续失败 " + reconnectCount + " 次，不再使用长链接");
                    }
                }
            }
        }

        // 连接错误
        @Override
        public void onError(Exception e) {
            String logMethod = "websocketCallback";
            // Errors clear both flags but schedule nothing; only a 4100 close leads to a delayed
            // retry.
            connecting = false;
            connected = false;
            SLog.e("sctxWebsocket", logMethod, "onError", ALCLogUtils.getExceptionMessage(e));
        }

        // 消息发送失败
        @Override
        public void onSendMsgFail(int ereorCode, MessageInfo messageInfo) {
            // Failures of other business types are logged without touching the connection.
            int bizType = messageInfo.getBizType();
            SLog.w("sctxWebsocket", "websocketCallback", "onSendMsgFail",
                    "使用长连接发送消息失败！！bizType：" + bizType + ", messageId: " + messageInfo.getMessageId() + ", errorCode: " + ereorCode);
            // 位置上传失败时以4100断开连接
            if (bizType == 201
                    || bizType == 202) {
                disconnect(4100);
            }
        }

        // 消息发送成功
        @Override
        public void onSendMsgSuccess(MessageInfo messageInfo) {
            // handleUploadResult ignores business types other than 201 and 202, so only those
            // reach the callback.
            int bizType = messageInfo.getBizType();
            String result = messageInfo.getResult();
            handleUploadResult(bizType, result);
        }

        // 收到消息
        @Override
        public void onReceiveMsg(MessageInfo messageInfo) {

        }
    };

    /**
     * Receives the outcome of each position upload: the server's errcode, errmsg and errdetail, or
     * the code 1000 defaults when they are missing.
     */
    public interface UploadCallback {
        void onResult(int errorCode, String errorMsg, String errorDetail);
    }

    public class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 is the only one used; onDisConnected posts it after a 4100 close.
            if (msg.what == 1) {
                reconnect();
            }
        }
    }

    public class WebSocketThread extends HandlerThread {

        public WebSocketThread(String name) {
            super(name);
        }

        @Override
        public void onLooperPrepared() {
            // Any Throwable here is printed instead of propagating out of the thread.
            try {
                super.onLooperPrepared();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        @Override
        public void run() {
            // Catching every Throwable from the loop lets the thread end quietly instead of
            // raising an uncaught exception.
            try {
                super.run();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
