// Stand-in for the push SDK's socket.io transport: receives one named event's arguments.
package com.alibaba.apush.socketio;

import org.json.JSONArray;

public interface EventCallback {
    void onEvent(JSONArray arguments, Acknowledge acknowledge);
}
