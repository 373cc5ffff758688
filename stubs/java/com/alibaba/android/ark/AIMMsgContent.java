// Stand-in for the IM SDK's message content: a content type and its text.
package com.alibaba.android.ark;

public class AIMMsgContent {
    public int contentType;
    public String text;

    public AIMMsgContent(int contentType, String text) {
        this.contentType = contentType;
        this.text = text;
    }
}
