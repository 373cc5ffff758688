// Stand-in for the IM SDK's conversation service: keeps its listeners and answers queries from the conversations it holds.
package com.alibaba.android.ark;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AIMConvService {
    public final Map<String, AIMConversation> conversations = new ConcurrentHashMap<>();
    public final CopyOnWriteArrayList<AIMConvListListener> listListeners = new CopyOnWriteArrayList<>();
    public final CopyOnWriteArrayList<AIMConvChangeListener> changeListeners = new CopyOnWriteArrayList<>();

    public void GetConversations(ArrayList<String> cids, AIMConvGetConvListener listener) {
        ArrayList<AIMConversation> found = new ArrayList<>();
        for (String cid : cids) {
            AIMConversation conversation = conversations.get(cid);
            if (conversation != null) {
                found.add(conversation);
            }
        }
        listener.OnSuccess(found);
    }

    public void AddConvListListener(AIMConvListListener listener) {
        listListeners.addIfAbsent(listener);
    }

    public void RemoveConvListListener(AIMConvListListener listener) {
        listListeners.remove(listener);
    }

    public void AddConvChangeListener(AIMConvChangeListener listener) {
        changeListeners.addIfAbsent(listener);
    }

    public void RemoveConvChangeListener(AIMConvChangeListener listener) {
        changeListeners.remove(listener);
    }
}
