// Stand-in for the push SDK's socket.io transport: told when the first connect ends, with the error if it failed.
package com.alibaba.apush.socketio;

public interface ConnectCallback {
    void onConnectCompleted(Exception ex, SocketIOClient client);
}
