/*
 * Callback for group changes: every attribute change delivers the affected ConversationItem list,
 * while dismissal and being kicked deliver only the cid strings, as an ArrayList.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface GroupListener {
    void OnGroupAdminChanged(List<ConversationItem> groups);

    void OnIconChanged(List<ConversationItem> groups);

    void OnMemberCountChanged(List<ConversationItem> groups);

    void OnOwnerChanged(List<ConversationItem> groups);

    void OnGroupSilenceAllChanged(List<ConversationItem> groups);

    void OnGroupSilencedEndtimeChanged(List<ConversationItem> groups);

    void OnGroupSilencedStatusChanged(List<ConversationItem> groups);

    void OnTitleChanged(List<ConversationItem> groups);

    /**
     * Only cids arrive here, not ConversationItem objects.
     */
    void OnDismissed(ArrayList<String> cids);

    void OnKicked(ArrayList<String> cids);
}
