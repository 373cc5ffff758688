/*
 * Keeps the app's conversations in two thread-safe views: a list ordered by ConversationSorter and
 * a map from cid to the same item objects. Adds, removals and in-place updates touch both views
 * and re-sort the list to keep them in step. Removal and update record affected cids in a
 * caller-supplied ConversionContext. Update also hands back conversations it doesn't know so the
 * caller can add them.
 */
package unnamed;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ConversationCache {
    /**
     * getAll returns this list itself; under the synchronizedList contract, callers that iterate
     * it must hold its lock.
     */
    public List<ConversationItem> conversations =
            Collections.synchronizedList(new ArrayList<ConversationItem>());
    public ConcurrentHashMap<String, ConversationItem> conversationsByCid =
            new ConcurrentHashMap<String, ConversationItem>();

    public List<ConversationItem> addConversations(List<ConversationItem> conversations) {
        List<ConversationItem> newConversions = new ArrayList<ConversationItem>();

        if (conversations != null) {
            for (ConversationItem conversion : conversations) {
                if (null == conversion) {
                    continue;
                }

                String cid = conversion.getCid();
                if (TextUtils.isEmpty(cid)) {
                    continue;
                }

                // An existing cid is replaced by the new object rather than merged, and its old
                // item leaves the list first so no duplicate remains. Only cids not cached before
                // go into the result: for input [A, A'] with A uncached, the result is [A] while
                // A' ends up stored.
                if (conversationsByCid.containsKey(cid)) {
                    ConversationItem last = conversationsByCid.remove(cid);
                    this.conversations.remove(last);
                } else {
                    newConversions.add(conversion);
                }

                conversationsByCid.put(cid, conversion);
                this.conversations.add(conversion);
            }

            // Sorted once after the whole batch, and only when the input was non-null.
            ConversationSorter.sort(this.conversations);
        }

        return newConversions;
    }

    public void clear() {
        this.conversations.clear();
        this.conversationsByCid.clear();
    }

    public ConversationItem getConversation(String cid) {
        return this.conversationsByCid.get(cid);
    }

    public List<ConversationItem> getAll() {
        return this.conversations;
    }

    public List<ConversationItem> removeConversations(List<String> cidList, @NonNull ConversionContext context) {
        List<ConversationItem> removedConversions = new ArrayList<ConversationItem>();

        if (cidList != null) {
            for (String cid : cidList) {
                // Empty or unknown cids are skipped, so the result and context hold only items
                // actually removed.
                if ((!TextUtils.isEmpty(cid)) && (this.conversationsByCid.containsKey(cid))) {
                    ConversationItem conversation = this.conversationsByCid.remove(cid);
                    if (conversation != null) {
                        this.conversations.remove(conversation);
                        removedConversions.add(conversation);

                        context.add(conversation.getCid());
                    }
                }
            }
        }

        return removedConversions;
    }

    public List<ConversationItem> updateConversations(List<AIMConversation> conversations,
            List<AIMConversation> newConversations, ConversationChangeType type, @NonNull ConversionContext context) {
        if ((conversations != null) && (!conversations.isEmpty())) {
            List<ConversationItem> newConversionItems =
                    new ArrayList<ConversationItem>();
            for (AIMConversation conversation : conversations) {
                String cid = conversation.cid;
                ConversationItem original = conversationsByCid.get(cid);
                if (original == null) {
                    // newConversations must be a non-null mutable list; unknown cids are handed
                    // back there instead of being inserted.
                    newConversations.add(conversation);
                    continue;
                }

                context.add(cid);
                // Every change type copies modifyTime and then only the one field it names. The
                // cached item is mutated in place, so the list and the map see the change
                // together.
                switch (type) {
                    case TYPE_LAST_MESSAGE_CHANGED:
                        original.setModifyTime(conversation.modifyTime);
                        AIMMessage aimMessage = conversation.lastMsg;
                        // An absent last message, or one with an empty localid, clears the cached
                        // last message.
                        if ((null == aimMessage) || (TextUtils.isEmpty(aimMessage.localid))) {
                            original.setLastMessage(null);
                        } else {
                            original.setLastMessage(new IMMessage(conversation.lastMsg));
                        }
                        break;
                    case TYPE_BIZ_TYPE_CHANGED:
                        original.setModifyTime(conversation.modifyTime);
                        original.setBizType(conversation.bizType);
                        break;
                    case TYPE_UNREAD_COUNT_CHANGED:
                        original.setModifyTime(conversation.modifyTime);
                        original.setRedPoint(conversation.redPoint);
                        break;
                    case TYPE_EXTENSION_CHANGED:
                        original.setModifyTime(conversation.modifyTime);
                        original.setExtension(conversation.extension);
                        break;
                    case TYPE_NOTIFICATION_CHANGED:
                        original.setModifyTime(conversation.modifyTime);
                        original.setMuteNotification(conversation.muteNotification);
                        break;
                    case TYPE_TOP_CHANGED:
                        original.setModifyTime(conversation.modifyTime);
                        original.setTopRank(conversation.topRank);
                        break;
                    case TYPE_DRAFT_CHANGED:
                        original.setModifyTime(conversation.modifyTime);
                        original.setDraft(conversation.draft);
                }

                newConversionItems.add(original);
            }

            // Re-sorts because items changed in place without moving in the list.
            ConversationSorter.sort(this.conversations);

            return newConversionItems;
        }

        // Null, not an empty list, for null or empty input, and newConversations is then left
        // untouched.
        return null;
    }
}
