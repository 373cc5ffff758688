// Stand-in for the IM SDK's typing command (opaque to the app).
package com.alibaba.android.ark;

public class AIMConvTypingCommand {
}
