/*
 * Receives batches of IMMessage objects when messages arrive or are recalled.
 */
package unnamed;

import java.util.List;

public interface GlobalMessageListener {
    void onMessagesReceived(List<IMMessage> messages);

    void onMessagesRecalled(List<IMMessage> messages);
}
