// Stand-in for the IM SDK's group service: keeps the listeners it is given, for the engine to call.
package com.alibaba.android.ark;

import java.util.concurrent.CopyOnWriteArrayList;

public class AIMGroupService {
    public final CopyOnWriteArrayList<AIMGroupChangeListener> groupListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<AIMGroupMemberChangeListener> memberListeners = new CopyOnWriteArrayList<>();

    public void AddGroupChangeListener(AIMGroupChangeListener listener) {
        groupListeners.addIfAbsent(listener);
    }

    public void RemoveGroupChangeListener(AIMGroupChangeListener listener) {
        groupListeners.remove(listener);
    }

    public void AddGroupMemberChangeListener(AIMGroupMemberChangeListener listener) {
        memberListeners.addIfAbsent(listener);
    }

    public void RemoveGroupMemberChangeListener(AIMGroupMemberChangeListener listener) {
        memberListeners.remove(listener);
    }
}
