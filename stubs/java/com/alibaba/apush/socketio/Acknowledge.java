// Stand-in for the push SDK's socket.io transport: the reply to an event that asked for one.
package com.alibaba.apush.socketio;

import org.json.JSONArray;

public interface Acknowledge {
    void acknowledge(JSONArray arguments);
}
