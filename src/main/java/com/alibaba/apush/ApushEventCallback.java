package com.alibaba.apush;

import com.alibaba.apush.socketio.Acknowledge;

import org.json.JSONObject;

/**
 * message callback
 */
public interface ApushEventCallback {
    /**
     * The callback is invoked when the remote side has sent a message.
     * 
     * @param apushClient the ApushClient
     * @param event the raw Apush event
     * @param ack an Acknowledge to be called if a message has been successfully
     *            processed
     */
    public void onEvent(ApushClient apushClient, JSONObject event, Acknowledge ack);
}
