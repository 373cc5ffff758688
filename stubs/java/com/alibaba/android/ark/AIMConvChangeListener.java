// Stand-in for the IM SDK's conversation change listener.
package com.alibaba.android.ark;

import java.util.ArrayList;

public interface AIMConvChangeListener {
    void OnConvBizTypeChanged(ArrayList<AIMConversation> conversations);

    void OnConvClearMessage(ArrayList<AIMConversation> conversations);

    void OnConvDraftChanged(ArrayList<AIMConversation> conversations);

    void OnConvExtensionChanged(ArrayList<AIMConversation> conversations);

    void OnConvLastMessageChanged(ArrayList<AIMConversation> conversations);

    void OnConvLocalExtensionChanged(ArrayList<AIMConversation> conversations);

    void OnConvNotificationChanged(ArrayList<AIMConversation> conversations);

    void OnConvStatusChanged(ArrayList<AIMConversation> conversations);

    void OnConvTopChanged(ArrayList<AIMConversation> conversations);

    void OnConvTypingEvent(String cid, AIMConvTypingCommand command, AIMConvTypingMessageContent content);

    void OnConvUserExtensionChanged(ArrayList<AIMConversation> conversations);

    void OnConvUTagsChanged(ArrayList<AIMConversation> conversations);

    void OnConvUnreadCountChanged(ArrayList<AIMConversation> conversations);
}
