// Stand-in for the push SDK's socket.io transport: a socket.io 0.9 client over xhr-polling (handshake, connect, heartbeat, events, acks, reconnect).
package com.alibaba.apush.socketio;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.HttpClient;
import unnamed.HttpRequest;
import unnamed.HttpRequestExecutor;
import unnamed.HttpResponse;
import unnamed.NetworkException2;

public class SocketIOClient {
    private static final long RECONNECT_DELAY = 2000;
    private final HttpClient httpClient;
    private final ConnectCallback connectCallback;
    private final Map<String, EventCallback> handlers = new ConcurrentHashMap<>();
    private volatile SocketIORequest request;
    private volatile ReconnectCallback reconnectCallback;
    private volatile DisconnectCallback disconnectCallback;
    private volatile String pollUrl;
    private volatile boolean connected;
    private volatile boolean everConnected;
    private volatile boolean wanted;
    private volatile int httpResponseCode;
    private int generation;
    private Thread poller;

    private SocketIOClient(HttpClient httpClient, SocketIORequest request, ConnectCallback connectCallback) {
        this.httpClient = httpClient;
        this.request = request;
        this.connectCallback = connectCallback;
    }

    public static SocketIOClient connect(HttpClient httpClient, SocketIORequest request, ConnectCallback callback) {
        SocketIOClient client = new SocketIOClient(httpClient, request, callback);
        client.connect();
        return client;
    }

    /** Starts the link unless it is already running. */
    public synchronized void connect() {
        wanted = true;
        if (poller != null) {
            return;
        }
        final int gen = ++generation;
        poller = new Thread(() -> run(gen), "SocketIOClient");
        poller.setDaemon(true);
        poller.start();
    }

    public void disconnect() {
        boolean was;
        synchronized (this) {
            wanted = false;
            generation++;
            poller = null;
            was = connected;
            connected = false;
        }
        if (pollUrl != null) {
            send("0::");
        }
        pollUrl = null;
        if (was && disconnectCallback != null) {
            disconnectCallback.onDisconnect(null);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public int getHttpResponseCode() {
        return httpResponseCode;
    }

    public void setRequest(SocketIORequest request) {
        this.request = request;
    }

    public void on(String event, EventCallback callback) {
        handlers.put(event, callback);
    }

    public void setReconnectCallback(ReconnectCallback callback) {
        this.reconnectCallback = callback;
    }

    public void setDisconnectCallback(DisconnectCallback callback) {
        this.disconnectCallback = callback;
    }

    public void emit(String name, JSONArray args, Acknowledge acknowledge) {
        try {
            JSONObject event = new JSONObject();
            event.put("name", name);
            event.put("args", args);
            // The acknowledge argument is dropped, and the frame goes out with an empty message
            // id. In socket.io 0.9 a sender asks for an acknowledgement only with an id ending in
            // "+", so no reply ever reaches that callback.
            send("5:::" + event);
        } catch (Exception ignored) {
        }
    }

    private synchronized boolean current(int gen) {
        return wanted && gen == generation;
    }

    private void run(int gen) {
        Exception failure = null;
        SocketIORequest req = request;
        try {
            String handshake = get(req.base + req.query, req.heartbeatTimeout);
            String url = req.base + "xhr-polling/" + handshake.substring(0, handshake.indexOf(':'));
            pollUrl = url;
            while (current(gen)) {
                for (String frame : decode(get(url, req.heartbeatTimeout))) {
                    if (current(gen)) {
                        handle(frame);
                    }
                }
            }
            return;
        } catch (Exception e) {
            failure = e;
        } finally {
            synchronized (this) {
                if (gen == generation) {
                    poller = null;
                }
            }
        }
        boolean was = connected;
        connected = false;
        if (!current(gen)) {
            return;
        }
        if (!everConnected) {
            connectCallback.onConnectCompleted(failure, this);
        } else {
            if (disconnectCallback != null && (was || httpResponseCode != 200)) {
                disconnectCallback.onDisconnect(failure);
            }
            httpClient.postDelayed(() -> {
                if (wanted) {
                    connect();
                }
            }, RECONNECT_DELAY);
        }
    }

    private void handle(String frame) throws Exception {
        String[] parts = frame.split(":", 4);
        switch (parts[0]) {
            case "0":
                throw new IllegalStateException("closed by server");
            case "1":
                connected = true;
                if (!everConnected) {
                    everConnected = true;
                    connectCallback.onConnectCompleted(null, this);
                } else if (reconnectCallback != null) {
                    reconnectCallback.onReconnect();
                }
                break;
            case "2":
                send("2::");
                break;
            case "5":
                JSONObject event = new JSONObject(parts[3]);
                EventCallback callback = handlers.get(event.getString("name"));
                final String id = parts[1];
                Acknowledge ack = id.endsWith("+") ? args -> send("6:::" + id + args) : null;
                if (callback != null) {
                    callback.onEvent(event.optJSONArray("args"), ack);
                }
                break;
            default:
                break;
        }
    }

    private String get(String url, int timeout) throws NetworkException2 {
        HttpRequest req = new HttpRequest(android.net.Uri.parse(url), "GET");
        req.setSoTimeout(timeout);
        try {
            HttpResponse response = HttpRequestExecutor.getInstance(false).makeBinaryRequest(req, false);
            httpResponseCode = response.statusCode;
            return new String(response.data, "UTF-8");
        } catch (NetworkException2 e) {
            httpResponseCode = e.getStatusCode();
            throw e;
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private void send(final String frame) {
        final String url = pollUrl;
        if (url == null) {
            return;
        }
        try {
            HttpRequestExecutor.getInstance(false).makeBinaryRequest(new HttpRequest() {
                @Override
                public String getURL() {
                    return url;
                }

                @Override
                public byte[] getEntityBytes() {
                    return frame.getBytes(java.nio.charset.StandardCharsets.UTF_8);
                }
            }, false);
        } catch (NetworkException2 ignored) {
        }
    }

    /** Splits a poll body into frames: one frame, or several as \ufffd length \ufffd frame. */
    static List<String> decode(String body) {
        List<String> frames = new ArrayList<>();
        if (!body.startsWith("\ufffd")) {
            if (!body.isEmpty()) {
                frames.add(body);
            }
            return frames;
        }
        int pos = 0;
        while (pos < body.length()) {
            int end = body.indexOf('\ufffd', pos + 1);
            int len = Integer.parseInt(body.substring(pos + 1, end));
            frames.add(body.substring(end + 1, end + 1 + len));
            pos = end + 1 + len;
        }
        return frames;
    }
}
