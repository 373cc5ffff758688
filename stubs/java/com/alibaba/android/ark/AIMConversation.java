// Stand-in for the IM SDK's conversation record, holding the fields the app reads.
package com.alibaba.android.ark;

import java.util.HashMap;

public class AIMConversation {
    public String cid;
    public long modifyTime;
    public AIMMessage lastMsg;
    public String bizType;
    public int redPoint;
    public HashMap<String, String> extension;
    public boolean muteNotification;
    public long topRank;
    public String draft;

    public String getBizType() {
        return bizType;
    }
}
