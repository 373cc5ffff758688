// Stand-in for the push SDK's socket.io transport: where to shake hands (server + context path + query) and the heartbeat times.
package com.alibaba.apush.socketio;

public class SocketIORequest {
    final String base;
    final String query;
    final int heartbeatTimeout;
    final int heartbeatInterval;

    public SocketIORequest(String serverUrl, String endpoint, String query, String context, int heartbeatTimeout,
            int heartbeatInterval) {
        String server = serverUrl.endsWith("/") ? serverUrl.substring(0, serverUrl.length() - 1) : serverUrl;
        this.base = server + (context.startsWith("/") ? context : "/" + context);
        this.query = query == null ? "" : query;
        this.heartbeatTimeout = heartbeatTimeout;
        this.heartbeatInterval = heartbeatInterval;
    }
}
