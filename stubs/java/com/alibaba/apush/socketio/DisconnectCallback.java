// Stand-in for the push SDK's socket.io transport: told when the link drops.
package com.alibaba.apush.socketio;

public interface DisconnectCallback {
    void onDisconnect(Exception e);
}
