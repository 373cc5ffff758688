/*
 * Receives additions, removals and updates of messages, plus progress events for sending media.
 */
package unnamed;

import java.util.List;

public interface ConversationMessageListener {
    void onMessagesAdded(List<IMMessage> messages);

    void onMessagesRemoved(List<IMMessage> messages);

    void onMessagesUpdated(List<IMMessage> messages);

    void onSendMediaProgress(MediaProgressEvent event);
}
