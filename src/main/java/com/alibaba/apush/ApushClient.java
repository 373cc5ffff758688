/*
 * Runs a push-messaging client over socket.io: it fetches an access token over HTTP from tokenUrl,
 * builds a connection query from it, then opens a SocketIOClient and passes incoming "apushMsg"
 * events to handlers stored in msgHandlerMap. Handlers are keyed by appId for the user channel and
 * by appId + "_t_" + topic for topics, and every connect or reconnect sends all topic keys again.
 * Rejected tokens and 401 responses lead to a new token fetch through tokenExpried and
 * TokenFetchCallback, which then calls subscribeUserMsg or subscribeTopicMsg. With an Android
 * Context, connectivity broadcasts create, connect or disconnect the socket; without one, the
 * socket is created on the HTTP event loop once the token arrives.
 */
package com.alibaba.apush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.apush.socketio.Acknowledge;
import com.alibaba.apush.socketio.ConnectCallback;
import com.alibaba.apush.socketio.DisconnectCallback;
import com.alibaba.apush.socketio.EventCallback;
import com.alibaba.apush.socketio.ReconnectCallback;
import com.alibaba.apush.socketio.SocketIOClient;
import com.alibaba.apush.socketio.SocketIORequest;

import java.net.URLEncoder;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Headers;
import unnamed.HttpClient;
import unnamed.HttpGet;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

public class ApushClient {
    private volatile ApushConnectCallback connectCb;
    volatile HttpClient httpClient;
    private volatile Context androidContext;
    private volatile String appId;
    private volatile String tokenUrl;
    private volatile Headers headers;
    private volatile String queryStr;
    private volatile ApushReConnectCallback reconnectCb;
    private volatile ApushDisConnectCallback disconnectCb;
    private volatile String serverAddress;
    private volatile ApushEventCallback eventCb;
    private volatile SocketIOClient socketIOClient;
    /**
     * Path passed to SocketIORequest together with serverAddress and queryStr for each socket
     * connection.
     */
    private volatile String APUSH_CONTEXT = "/apush/1/";
    /**
     * Both heartbeat values are held in milliseconds; getInstance multiplies its second-based
     * arguments by 1000.
     */
    private int heartbeatInterval;
    private int heartbeatTimeout;
    /**
     * Once-only flag for creatSocketIOClient; it is set only after SocketIOClient.connect returns,
     * so an exception there leaves it false and a later call tries again.
     */
    private volatile boolean socketIOClientCreated = false;
    private volatile boolean connected = false;
    private volatile String terminalId;
    private volatile String terminalType;
    /**
     * True from open() until a token is obtained or a pending retry finds the client closed;
     * reOpen does nothing while it is set.
     */
    private volatile boolean opening;
    /**
     * Current delay in milliseconds before open retries a failed token fetch; open grows it after
     * each failure.
     */
    private volatile int initRetryInterval = 1000;
    private volatile BroadcastReceiver mReceiver;
    /**
     * Set by close and cleared by reOpen; a pending token retry checks it and stops instead of
     * calling open again.
     */
    private volatile boolean closed;
    /**
     * Keys are appId for the user channel or appId + "_t_" + topic for a topic; it is read and
     * written from socket callbacks, event-loop tasks and public methods.
     */
    private Map<String, ApushCallbackWrap> msgHandlerMap;
    /**
     * Counts SUBSCRIBED events over the instance's whole life: the first goes to connectCb and
     * every later one to reconnectCb.
     */
    private volatile int connectTimes = 0;
    private static final String APUSH_TAG = "apush";

    private ApushClient() {
        super();
        this.serverAddress = "http://push-server.example/";
        // Default terminal id: a random number from 0 to 10000 followed by the current time in
        // milliseconds with its first four digits dropped; getInstance replaces it when a
        // terminalId is given.
        terminalId = Math.round(Math.random() * 10000D)
                + String.valueOf(new Date().getTime()).substring(4);
        terminalType = "android";
        msgHandlerMap = new ConcurrentHashMap<String, ApushCallbackWrap>();
    }

    /**
     * Socket.io event names used on the connection, both emitted and listened for.
     */
    public static final class Event {
        private static final String APUSH_SUB_USER_MSG = "subscribeUserMsg";
        private static final String APUSH_SUB_TOPIC_MSG = "subscribeTopicMsg";
        private static final String APUSH_ACK_MSG = "ackMsg";
        private static final String APUSH_UP_MSG = "upMsg";
        private static final String APUSH_EVENT_MSG = "apushMsg";
    }

    /**
     * Values of the msgType field in incoming events, plus the reqType sent by reqUnReadMsgCount.
     */
    public static final class MsgType {
        public static final String TOKEN_EXPIRED = "tokenExpired";
        public static final String SUBSCRIBED = "subscribed";

        public static final String APUSH_TEST_MSG = "testMsg";
        public static final String APUSH_REQ_UNREAD_COUNT_MSG = "reqUnReadMsgCount";
    }

    private ConnectCallback connectCallback = new ConnectCallback() {
        // Runs when SocketIOClient.connect finishes. A client object not seen before is adopted
        // and wired with the reconnect, disconnect and apushMsg callbacks before the error check,
        // so that wiring is in place even if this attempt failed.
        public void onConnectCompleted(Exception ex, SocketIOClient client) {
            if (client != socketIOClient) {
                socketIOClient = client;
                socketIOClient.setReconnectCallback(reConnectCallback);
                socketIOClient.setDisconnectCallback(disconnectCallback);
                socketIOClient.on(Event.APUSH_EVENT_MSG, defaultCallbck);
            }
            if (ex != null) {
                printError(ex);
                // A 401 means the server rejected the token in queryStr; mainAppTokenExpired
                // starts a new user-token fetch and connected stays false.
                if (401 == client.getHttpResponseCode()) {
                    mainAppTokenExpired();
                }
                return;
            }
            connected = true;
            // Sends every stored topic subscription on the new connection; the user channel needs
            // none because its token travels in queryStr.
            attachMsgHandler(client);
        }
    };

    private ReconnectCallback reConnectCallback = new ReconnectCallback() {
        // After the socket reconnects, marks the client connected and sends topic subscriptions
        // again, as connectCallback does.
        public void onReconnect() {
            connected = true;
            attachMsgHandler(socketIOClient);
        }
    };

    private DisconnectCallback disconnectCallback = new DisconnectCallback() {
        public void onDisconnect(Exception e) {
            // A 401 on the socket's HTTP response also triggers a user-token refresh.
            if (401 == socketIOClient.getHttpResponseCode()) {
                mainAppTokenExpired();
            }

            // disconnectCb fires only on a change from connected to disconnected, so repeated
            // disconnect reports give one notification; anything it throws is dropped.
            if (connected) {
                connected = false;
                if (null != disconnectCb) {
                    try {
                        disconnectCb.onDisConnect(ApushClient.this);
                    } catch (Exception ex) {
                    }
                }
            }
        }
    };

    /**
     * Only keys containing "_t_" are topics; each is emitted as subscribeTopicMsg with its stored
     * token, e.g. key "a1_t_news" gives {"appTopic":"a1_t_news","token":...}. A failing entry is
     * skipped and the loop goes on.
     */
    private void attachMsgHandler(SocketIOClient client) {
        for (Map.Entry<String, ApushCallbackWrap> entry : msgHandlerMap.entrySet()) {
            try {
                String appKey = entry.getKey();
                if (appKey.contains("_t_")) {
                    JSONArray args = new JSONArray();

                    JSONObject request = new JSONObject();
                    request.put("appTopic", appKey);
                    request.put("token", entry.getValue().getToken());
                    args.put(request);

                    client.emit(Event.APUSH_SUB_TOPIC_MSG, args, null);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a synthetic event {app: appId, msgType: tokenExpired} with no topic and no msgId and
     * feeds it to defaultCallbck, so no ack is sent, the appId handler is removed and
     * tokenExpried("") fetches a new user token.
     */
    private void mainAppTokenExpired() {
        JSONArray args = new JSONArray();
        JSONObject request = new JSONObject();
        args.put(request);
        try {
            request.put("app", appId);
            request.put("msgType", MsgType.TOKEN_EXPIRED);
        } catch (JSONException ex) {
        }
        defaultCallbck.onEvent(args, null);
    }

    private EventCallback defaultCallbck = new EventCallback() {
        // Handles every apushMsg event: sends an ack when needed, then either reports a
        // subscription, refreshes an expired token, or passes the event to the handler found under
        // its key.
        public void onEvent(JSONArray events, Acknowledge acknowledge) {
            try {
                if (Log.isLoggable(APUSH_TAG, Log.INFO)) {
                    String message = "onEvent:" + events;
                }
                // Only the first array element is read; a missing "app" or "msgType" throws, and
                // the catch below drops the event.
                JSONObject msg = events.getJSONObject(0);
                String msgId = msg.optString("msgId");
                String appId = msg.getString("app");
                String topic = msg.optString("topic");
                // Any event with a non-empty msgId is acknowledged before dispatch, echoing app,
                // tm and msgId.
                if (null != msgId && msgId.length() > 0) {
                    JSONArray ackArray = new JSONArray();
                    JSONObject ack = new JSONObject();
                    ack.put("app", appId);
                    ack.put("tm", msg.optString("tm"));
                    ack.put("msgId", msgId);
                    ackArray.put(ack);
                    socketIOClient.emit(Event.APUSH_ACK_MSG, ackArray, null);
                }
                // Builds the key the same way subscribeTopicMsg does: app "a1" with topic "news"
                // gives "a1_t_news"; no topic gives "a1".
                String appKey = appId;
                if (null != topic && topic.length() > 0) {
                    appKey += "_t_" + topic;
                }
                if (msg.getString("msgType").equals(MsgType.SUBSCRIBED)) {
                    String arg = msg.optString("arg");
                    // arg holds "uid,ecnt" split at the first comma, e.g. "u42,3" gives uid "u42"
                    // and ecnt 3; with no comma substring throws and the event is dropped.
                    int pos = arg.indexOf(',');
                    String uid = arg.substring(0, pos);
                    int ecnt = Integer.parseInt(arg.substring(pos + 1));
                    connectTimes++;
                    if (1 == connectTimes) {
                        if (null != connectCb) {
                            connectCb.onConnectCompleted(ApushClient.this, uid, ecnt);
                        }
                    } else {
                        if (null != reconnectCb) {
                            reconnectCb.onReConnect(ApushClient.this, uid, ecnt);
                        }
                    }
                } else {
                    ApushCallbackWrap callbackWrap = msgHandlerMap.get(appKey);
                    if (msg.getString("msgType").equals(MsgType.TOKEN_EXPIRED)) {
                        if (null != callbackWrap) {
                            // Removing the entry lets registerMsgHandler return true for the new
                            // token, which subscribeUserMsg and subscribeTopicMsg need before they
                            // subscribe again.
                            msgHandlerMap.remove(appKey);//refresh token
                        }
                        // An empty topic refetches the user token; a non-empty one refetches that
                        // topic's token.
                        tokenExpried(topic);
                    } else if (null != callbackWrap) {
                        ApushEventCallback eventCallback = callbackWrap.getEventCallback();
                        eventCallback.onEvent(ApushClient.this, events.getJSONObject(0), acknowledge);
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    //判断是否有网络接入；如果没有网络则不进行连接请求
    private boolean checkNet() {
        // Returns true when no Context was given, since connectivity cannot be checked; any
        // exception from the system service gives false.
        boolean netstate = false;
        try {
            if (null == androidContext) {
                return true;
            }
            ConnectivityManager connectivity = (ConnectivityManager) androidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        netstate = true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return netstate;
    }

    /**
     * Synchronized together with socketIOClientCreated so the event loop and the network receiver
     * create at most one socket; it connects with the queryStr built by open.
     */
    private synchronized void creatSocketIOClient() throws InterruptedException, ExecutionException {
        if (socketIOClientCreated) {
            return;
        }
        SocketIORequest request = new SocketIORequest(serverAddress, null,
                queryStr, APUSH_CONTEXT, heartbeatTimeout, heartbeatInterval);
        SocketIOClient.connect(httpClient, request, connectCallback);
        socketIOClientCreated = true;
    }

    /**
     * 
     * @param appId
     * @param tokenUrl tokenUrl
     * @param context
     * @param apushEventCallback 消息回调
     * @param apushConnectCallback 系统连接成功后回调
     * @param apushReConnectCallback 短线重连回调
     * @return
     */
    public static ApushClient getInstance(String appId, String tokenUrl, Context context,
            ApushEventCallback apushEventCallback,
            ApushConnectCallback apushConnectCallback,
            ApushReConnectCallback apushReConnectCallback) {
        // Keeps the default server address, generates terminal id and type, and uses a heartbeat
        // timeout of 120 s and interval of 45 s, with no disconnect callback or headers.
        return getInstance(null, appId, tokenUrl, null, null, context, apushEventCallback, apushConnectCallback,
                apushReConnectCallback, null, 120, 45, null);
    }

    /**
     * 
     * @param serverAddress 服务地址
     * @param appId
     * @param tokenUrl tokenUrl
     * @param headers
     * @param context
     * @param apushEventCallback 消息回调
     * @param apushConnectCallback 系统连接成功后回调
     * @param apushReConnectCallback 短线重连回调
     * @param apushDisConnectCallback 断网回调
     * @return
     */
    public static ApushClient getInstance(String serverAddress,String appId, String tokenUrl, Context context,
            ApushEventCallback apushEventCallback,
            ApushConnectCallback apushConnectCallback,
            ApushReConnectCallback apushReConnectCallback,
            ApushDisConnectCallback apushDisConnectCallback,
            Headers headers) {
        // Same heartbeat defaults, with a caller-supplied address, disconnect callback and
        // headers.
        return getInstance(serverAddress,appId, tokenUrl, null, null, context, apushEventCallback, apushConnectCallback,
                apushReConnectCallback, apushDisConnectCallback, 120, 45, headers);
    }

    /**
     * 
     * @param serverAddress 服务地址
     * @param appId
     * @param tokenUrl tokenUrl
     * @param terminalId android设备终端ID
     * @param terminalType
     * @param context
     * @param apushEventCallback 消息回调
     * @param apushConnectCallback 系统连接成功后回调
     * @param apushReConnectCallback 短线重连回调
     * @param apushDisConnectCallback 断网回调
     * @param headers
     * @return
     */
    public static ApushClient getInstance(String serverAddress,String appId, String tokenUrl,
            String terminalId, String terminalType, Context context,
            ApushEventCallback apushEventCallback,
            ApushConnectCallback apushConnectCallback,
            ApushReConnectCallback apushReConnectCallback,
            ApushDisConnectCallback apushDisConnectCallback,
            Headers headers) {
        // Fixes the heartbeat timeout at 120 s and the interval at 45 s.
        return getInstance(serverAddress,appId, tokenUrl, terminalId, terminalType, context,
                apushEventCallback,
                apushConnectCallback,
                apushReConnectCallback,
                apushDisConnectCallback, 120, 45, headers);
    }

    private static ApushClient getInstance(String serverAddress,String appId, String tokenUrl,
            String terminalId, String terminalType, Context context,
            ApushEventCallback apushEventCallback,
            ApushConnectCallback apushConnectCallback,
            ApushReConnectCallback apushReConnectCallback,
            ApushDisConnectCallback apushDisConnectCallback,
            int heartbeatTimeout, int heartbeatInterval, Headers headers) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("appId can not be empty!");
        }
        // terminalId must be 1 to 32 word characters and terminalType 1 to 16; both are placed in
        // queryStr without encoding.
        if (null != terminalId && !Pattern.matches("^\\w{1,32}$", terminalId)) {
            throw new IllegalArgumentException("terminalId invalid");
        }
        if (null != terminalType && !Pattern.matches("^\\w{1,16}$", terminalType)) {
            throw new IllegalArgumentException("terminalType invalid");
        }
        if (null == apushEventCallback) {
            throw new IllegalArgumentException("Apush event callback can not be null!");
        }
        // With the defaults, 45 > 9 and 120 > 45 * 2 + 3 = 93, so both checks pass.
        if (heartbeatInterval <= 9) {
            throw new IllegalArgumentException("heartbeatInterval must larger then 9!");
        }
        if (heartbeatTimeout <= (heartbeatInterval * 2 + 3)) {
            throw new IllegalArgumentException(
                    "heartbeatTimeout must larger then double of heartbeatInterval plus 3!");
        }
        ApushClient apushClient = new ApushClient();
        apushClient.httpClient = HttpClient.getDefaultInstance();
        // Each optional argument left null keeps the constructor's default.
        if (null != serverAddress) {
            apushClient.serverAddress = serverAddress;
        }
        apushClient.appId = appId;
        apushClient.tokenUrl = tokenUrl;
        if (null != terminalId) {
            apushClient.terminalId = terminalId;
        }
        if (null != terminalType) {
            apushClient.terminalType = terminalType;
        }
        if (null != headers) {
            apushClient.headers = headers;
        }
        apushClient.androidContext = context;
        apushClient.eventCb = apushEventCallback;
        apushClient.connectCb = apushConnectCallback;
        apushClient.reconnectCb = apushReConnectCallback;
        apushClient.disconnectCb = apushDisConnectCallback;
        // 45 s becomes 45000 ms and 120 s becomes 120000 ms.
        apushClient.heartbeatInterval = heartbeatInterval * 1000;
        apushClient.heartbeatTimeout = heartbeatTimeout * 1000;

        // The token fetch starts before the instance is returned, so callbacks may run on the HTTP
        // event loop at any time after this call.
        apushClient.open();
        return apushClient;
    }

    /**
     * client status
     * 
     * @return true client is connected
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * reopen client connection unless it is already being opened.
     */
    public synchronized void reOpen() {
        // Clearing closed first lets a pending retry from an earlier open go on instead of
        // stopping.
        closed = false;
        if (opening) {//avoid multi reopen.
            return;
        }
        open();
    }

    /**
     * subscribe apush event.
     */
    private void open() {
        opening = true;
        final String url = tokenUrl;
        if (Log.isLoggable(APUSH_TAG, Log.INFO)) {
            String message = "getToken,url:" + url;
        }
        // tokenUrl is used as given; the optional headers are copied onto the request.
        HttpRequest request = new HttpRequest(Uri.parse(url), "GET");
        if (headers != null)
            request.getHeaders().addAll(headers);
        httpClient.executeString(request, new HttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception ex, HttpResponse response, String result) {
                try {
                    if (ex != null) {
                        String message = "get token fail:" + url;
                    } else {
                        if (Log.isLoggable(APUSH_TAG, Log.INFO)) {
                            String message = "getToken:" + result;
                        }
                        result = result.trim();
                        // A valid body is "token=" plus at least five more characters, since the
                        // trimmed length must exceed 10; everything after "token=" is the token.
                        if (result.length() > 10 && result.startsWith("token=")) {
                            String token = result.substring(6);
                            // The user handler is stored under appId before connecting so
                            // defaultCallbck can dispatch user messages.
                            registerMsgHandler(appId, token, eventCb);
                            String params = Math.round(Math.random() * 10000D)
                                    + String.valueOf(new Date().getTime()).substring(4);
                            // URL encoding also turns any comma in the token into %2C, so the last
                            // comma in queryStr still marks where the token starts, which
                            // subscribeUserMsg relies on.
                            token = URLEncoder.encode(token, "ISO-8859-1");
                            // Example: params "1234567890", appId "a1" and token "abc" give
                            // ?param=1234567890,a1,abc&terminalId=...&terminalType=android.
                            queryStr = "?param=" + params + "," + appId + "," + token
                                    + "&terminalId=" + terminalId + "&terminalType=" + terminalType;
                            if (Log.isLoggable(APUSH_TAG, Log.INFO)) {
                                String message = "apushUrl:" + queryStr;
                            }
                            // With a Context the socket waits for a connectivity broadcast;
                            // without one it is created on the event loop 10 ms later.
                            if (null != androidContext) {
                                regiesterNetworkEvent();
                            } else {
                                httpClient.getEventLoop().postDelayed(new Runnable() {
                                    public void run() {
                                        try {
                                            creatSocketIOClient();
                                        } catch (Exception e) {
                                        }
                                    }
                                }, 10);
                            }
                            // opening is cleared only here on success or when a retry sees closed,
                            // so reOpen stays a no-op while retries are pending.
                            opening = false;
                            return;
                        } else {
                            String message = "open fail:" + url;
                        }
                    }
                } catch (Throwable e) {
                    String message = "get token fail:" + url;
                }
                // Every failure path reaches this retry: it waits the current initRetryInterval,
                // which then doubles while below 60000, giving 1000, 2000, 4000, ..., 32000, 64000
                // and then 64000 each time.
                httpClient.getEventLoop().postDelayed(new Runnable() {
                    public void run() {
                        if (closed) {
                            opening = false;
                            return;
                        }
                        open();
                    }
                }, initRetryInterval);
                if (initRetryInterval < 60000) {
                    initRetryInterval *= 2;
                }
            }
        });
    }

    private void printError(Exception ex) {
        // fillInStackTrace replaces ex's trace with the current call stack, so the frame read here
        // describes how printError was reached rather than where ex was thrown.
        StackTraceElement[] stackTraceElements = ex.fillInStackTrace().getStackTrace();
        StackTraceElement firstStackTraceElement = stackTraceElements[2];
        String error = "" +
                firstStackTraceElement.getClassName() + "." +
                firstStackTraceElement.getMethodName() +
                "(): " + ex.getMessage();
    }

    //注册网络事件处理
    private synchronized void regiesterNetworkEvent() {
        // The null check keeps the receiver registered at most once; close sets it back to null.
        if (null == mReceiver) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        // With the network up, the first broadcast creates the socket and later
                        // ones reconnect it; with the network down, the socket is disconnected.
                        if (checkNet()) {
                            if (null == socketIOClient) {
                                creatSocketIOClient();
                            } else {
                                socketIOClient.connect();
                            }
                        } else {
                            if (null != socketIOClient) {
                                socketIOClient.disconnect();
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            };
            androidContext.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * Returns true only when appKey had no handler before; an existing entry is still replaced
     * with the new token, and callers then skip subscribing again.
     */
    private boolean registerMsgHandler(String appKey, String token,
            ApushEventCallback callback) {
        return msgHandlerMap.put(appKey,
                new ApushCallbackWrap(token, callback)) == null;
    }

    /**
     * subscribe user msg.
     * 
     * @param token the user token
     */
    final synchronized void subscribeUserMsg(String token) {
        try {
            // Replaces the text after the last comma and keeps the terminal parameters:
            // ?param=P,a1,OLD&terminalId=T&terminalType=android becomes
            // ?param=P,a1,NEW&terminalId=T&terminalType=android.
            int pos = queryStr.lastIndexOf(',');
            String newQueryStr = queryStr.substring(0, pos + 1) + URLEncoder.encode(token, "ISO-8859-1");
            int lastPos = queryStr.indexOf('&',pos + 1);
            if(lastPos>0){
                newQueryStr += queryStr.substring(lastPos);
            }
            if (Log.isLoggable(APUSH_TAG, Log.INFO)) {
                String message = "apushUrl:" + newQueryStr;
            }
            queryStr = newQueryStr;
            // A handler already under appId means no expiry removed it, so the socket is left as
            // it is.
            if (!registerMsgHandler(appId, token, eventCb)) {
                return;
            }
            // Only an existing, disconnected socket gets the new request and a connect call; with
            // no socket yet, the updated queryStr is used when creatSocketIOClient runs.
            if (null != socketIOClient && !socketIOClient.isConnected()) {
                SocketIORequest request = new SocketIORequest(serverAddress, null,
                        queryStr, APUSH_CONTEXT, heartbeatTimeout, heartbeatInterval);
                socketIOClient.setRequest(request);
                socketIOClient.connect();
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Throws until the socket exists; sends upMsg with cnt "appId,reqLimit", e.g. appId "a1" and
     * 20 give "a1,20".
     */
    public void reqUnReadMsg(int reqLimit) throws JSONException {
        if (null == socketIOClient) {
            throw new RuntimeException("please subscribe first");
        }
        JSONArray args = new JSONArray();
        JSONObject reqUnReadMsg = new JSONObject();
        reqUnReadMsg.put("reqType", "reqUnReadMsg");
        String cnt = appId + "," + reqLimit;
        reqUnReadMsg.put("cnt", cnt);
        args.put(reqUnReadMsg);
        socketIOClient.emit(Event.APUSH_UP_MSG, args, null);
    }

    /**
     * Like reqUnReadMsg but asks for the count, with cnt set to appId alone.
     */
    public void reqUnReadMsgCount() throws JSONException {
        if (null == socketIOClient) {
            throw new RuntimeException("please subscribe first");
        }
        JSONArray args = new JSONArray();
        JSONObject reqUnReadMsg = new JSONObject();
        reqUnReadMsg.put("reqType", MsgType.APUSH_REQ_UNREAD_COUNT_MSG);
        reqUnReadMsg.put("cnt", appId);
        args.put(reqUnReadMsg);
        socketIOClient.emit(Event.APUSH_UP_MSG, args, null);
    }

    /**
     * subscribe apush topic event
     * 
     * @param topic the topic to be subscribed
     */
    public void subscribeTopic(String topic) {
        // Subscribing starts with fetching a topic token; TokenFetchCallback then calls
        // subscribeTopicMsg.
        tokenExpried(topic);
    }

    final synchronized void subscribeTopicMsg(String topic, String token) {
        try {
            // A new key is sent at once only when the socket is connected; otherwise
            // attachMsgHandler sends it on the next connect or reconnect. A key already present
            // returns early and is not sent again.
            String appKey = appId + "_t_" + topic;
            if (!registerMsgHandler(appKey, token, eventCb)) {
                return;
            }
            if (null != socketIOClient && socketIOClient.isConnected()) {
                JSONArray args = new JSONArray();

                JSONObject request = new JSONObject();
                request.put("appTopic", appKey);
                request.put("token", token);
                args.put(request);

                socketIOClient.emit(Event.APUSH_SUB_TOPIC_MSG, args, null);
                return;
            }
        } catch (Exception e) {
            return;
        }
    }

    /* topic token expried */
    final void tokenExpried(String topic) {
        String url = tokenUrl;
        // A topic request adds &topic= and the encoded topic to tokenUrl; a null or empty topic
        // fetches the user token.
        if (null != topic && topic.length() > 0) {
            url += "&topic=" + Uri.encode(topic);
        }
        if (Log.isLoggable(APUSH_TAG, Log.INFO)) {
            String message = "getToken,url:" + url;
        }
        HttpGet request = new HttpGet(url);
        if (headers != null)
            request.getHeaders().addAll(headers);
        // The callback applies the token on the event loop or, for a topic whose fetch failed,
        // retries after 60 s.
        httpClient.executeString(request, new TokenFetchCallback(this, url, topic));
    }

    public void close() { 
        // closed stops pending open retries, and unregistering the receiver stops broadcasts from
        // reconnecting the socket.
        closed = true;
        if (null != mReceiver) {
            androidContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        if (null != socketIOClient) {
            socketIOClient.disconnect();
        }
    }
}
