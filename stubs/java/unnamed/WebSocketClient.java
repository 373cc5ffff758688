// Stand-in for the WebSocket SDK's client: opens the link with one HTTP call and delivers each message as an HTTP POST (ws:// read as http://) on the app's network layer, reporting the server's reply.
package unnamed;

import android.content.Context;

import com.amap.websocket.client.MessageInfo;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Every call that touches the link is queued on one daemon thread and runs in call order, so
 * listener callbacks arrive off the caller's thread and a close queued after a send reports after
 * that send's outcome. Once destroy has run, later calls are refused, while tasks already queued
 * still run.
 */
public class WebSocketClient {
    private final WebSocketConfig config;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WebSocketClient");
        t.setDaemon(true);
        return t;
    });
    private volatile WebSocketListener listener;
    private volatile boolean available;

    public WebSocketClient(Context context, WebSocketConfig config) {
        this.config = config;
    }

    public void setListener(WebSocketListener listener) {
        this.listener = listener;
    }

    public void connect() {
        executor.execute(() -> {
            try {
                JSONObject hello = new JSONObject().put("type", "connect").put("uniqueId", config.uniqueId);
                post(hello.put("key", config.key));
                available = true;
                listener.onConnected();
            } catch (Exception e) {
                available = false;
                listener.onError(e);
            }
        });
    }

    public void reconnect() {
        connect();
    }

    public boolean isAvailable() {
        return available;
    }

    /** Queues a message and returns its id; the outcome reaches the listener. */
    public String sendMessage(final int bizType, final String info) {
        final String messageId = UUID.randomUUID().toString();
        executor.execute(() -> {
            try {
                JSONObject msg = new JSONObject().put("type", "message").put("bizType", bizType)
                        .put("messageId", messageId).put("uniqueId", config.uniqueId).put("info", info);
                listener.onSendMsgSuccess(new MessageInfo(bizType, messageId, post(msg)));
            } catch (NetworkException2 e) {
                listener.onSendMsgFail(e.getStatusCode(), new MessageInfo(bizType, messageId, null));
            } catch (Exception e) {
                listener.onSendMsgFail(-1, new MessageInfo(bizType, messageId, null));
            }
        });
        return messageId;
    }

    public void close(final int code, final String reason) {
        executor.execute(() -> {
            available = false;
            listener.onDisConnected(code, reason, false);
        });
    }

    public void destroy() {
        available = false;
        executor.shutdown();
    }

    private String post(JSONObject body) throws Exception {
        final String url = config.url.replaceFirst("^ws", "http");
        final byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        HttpResponse response = HttpRequestExecutor.getInstance(false).makeBinaryRequest(new HttpRequest() {
            @Override
            public String getURL() {
                return url;
            }

            @Override
            public byte[] getEntityBytes() {
                return bytes;
            }
        }, false);
        return new String(response.data, StandardCharsets.UTF_8);
    }
}
