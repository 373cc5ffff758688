// Stand-in for the IM SDK's media upload progress of a message being sent.
package com.alibaba.android.ark;

public class AIMMsgSendMediaProgress {
    public String cid;
    public String localid;
    public double progress;
}
