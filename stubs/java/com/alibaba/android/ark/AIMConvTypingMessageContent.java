// Stand-in for the IM SDK's typing message content (opaque to the app).
package com.alibaba.android.ark;

public class AIMConvTypingMessageContent {
}
