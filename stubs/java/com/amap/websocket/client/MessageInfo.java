// Stand-in for the WebSocket SDK's message record: business type, message id and the server's reply.
package com.amap.websocket.client;

public class MessageInfo {
    private final int bizType;
    private final String messageId;
    private final String result;

    public MessageInfo(int bizType, String messageId, String result) {
        this.bizType = bizType;
        this.messageId = messageId;
        this.result = result;
    }

    public int getBizType() {
        return bizType;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getResult() {
        return result;
    }
}
