// Stand-in for the IM SDK's message service: keeps the listeners it is given, for the engine to call.
package com.alibaba.android.ark;

import java.util.concurrent.CopyOnWriteArrayList;

public class AIMMsgService {
    public final CopyOnWriteArrayList<AIMMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<AIMMsgChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    public void AddMsgListener(AIMMsgListener listener) {
        msgListeners.addIfAbsent(listener);
    }

    public void RemoveMsgListener(AIMMsgListener listener) {
        msgListeners.remove(listener);
    }

    public void AddMsgChangeListener(AIMMsgChangeListener listener) {
        changeListeners.addIfAbsent(listener);
    }

    public void RemoveMsgChangeListener(AIMMsgChangeListener listener) {
        changeListeners.remove(listener);
    }
}
