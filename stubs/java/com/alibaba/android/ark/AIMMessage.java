// Stand-in for the IM SDK's message record, holding the fields the app reads.
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.HashMap;

public class AIMMessage {
    public String cid;
    public String mid;
    public String localid;
    public AIMUserId sender;
    public ArrayList<AIMUserId> receivers;
    public long createdAt;
    public int unreadCount;
    public boolean isRead;
    public boolean isRecall;
    public AIMMsgStatus status;
    public AIMMsgContent content;
    public AIMMsgRecallFeature recallFeature;
    public HashMap<String, String> extension;
    public HashMap<String, String> localExtension;

    public String getCid() {
        return cid;
    }
}
