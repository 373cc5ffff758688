/*
 * Receives changes to the app's conversations, with one method for each kind of change; each
 * method gets the affected items as a list.
 */
package unnamed;

import java.util.List;

public interface ConversationListener {
    void onConversationsAdded(List<ConversationItem> items);

    void onConversationsRemoved(List<ConversationItem> items);

    void onConversationsRefreshed(List<ConversationItem> items);

    void onLastMessageChanged(List<ConversationItem> items);

    void onBizTypeChanged(List<ConversationItem> items);

    void onUnreadCountChanged(List<ConversationItem> items);

    void onExtensionChanged(List<ConversationItem> items);

    void onNotificationChanged(List<ConversationItem> items);

    void onTopChanged(List<ConversationItem> items);

    void onDraftChanged(List<ConversationItem> items);
}
