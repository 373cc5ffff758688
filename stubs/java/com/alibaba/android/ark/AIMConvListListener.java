// Stand-in for the IM SDK's conversation list listener.
package com.alibaba.android.ark;

import java.util.ArrayList;

public interface AIMConvListListener {
    void OnAddedConversations(ArrayList<AIMConversation> conversations);

    void OnRemovedConversations(ArrayList<String> cids);

    void OnRefreshedConversations(ArrayList<AIMConversation> conversations);
}
