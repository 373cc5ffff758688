// Stand-in for the WebSocket SDK's listener: link state and the outcome of each message.
package unnamed;

import com.amap.websocket.client.MessageInfo;

public interface WebSocketListener {
    void onConnected();

    void onDisConnected(int closeCode, String closeReason, boolean closedByServer);

    void onError(Exception e);

    void onSendMsgFail(int errorCode, MessageInfo messageInfo);

    void onSendMsgSuccess(MessageInfo messageInfo);

    void onReceiveMsg(MessageInfo messageInfo);
}
