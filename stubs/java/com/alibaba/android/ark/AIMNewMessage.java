// Stand-in for the IM SDK's new-message event entry, wrapping the message.
package com.alibaba.android.ark;

public class AIMNewMessage {
    public AIMMessage msg;

    public AIMNewMessage(AIMMessage msg) {
        this.msg = msg;
    }
}
