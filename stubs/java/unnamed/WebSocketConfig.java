// Stand-in for the WebSocket SDK's link settings: address, client id, key, retries and heartbeat.
package unnamed;

public class WebSocketConfig {
    String url;
    String uniqueId;
    String key;
    int maxRetry;
    int heartbeatInterval;

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMaxRetry(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    /** The SDK's client description; the stand-in sends none. */
    public void setClientInfo(Object clientInfo) {
    }
}
