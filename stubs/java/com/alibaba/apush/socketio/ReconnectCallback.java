// Stand-in for the push SDK's socket.io transport: told when the link is up again after a drop.
package com.alibaba.apush.socketio;

public interface ReconnectCallback {
    void onReconnect();
}
