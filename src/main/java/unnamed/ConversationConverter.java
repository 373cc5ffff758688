/*
 * Turns IM engine conversations and group members into the app's ConversationItem and
 * GroupMemberInfo types. convert copies the fields one by one. The list methods skip null entries
 * and return an empty list for a null input. convertWithContext also records each converted cid in
 * the given context, in list order. convertAll and convertGroups use a fresh context, so those ids
 * are dropped.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMConversation;
import com.alibaba.android.ark.AIMGroupMember;

import java.util.ArrayList;
import java.util.List;

public final class ConversationConverter {

    public static ConversationItem convert(AIMConversation conversation) {
        ConversationItem item = new ConversationItem();
        item.cid = conversation.cid;
        item.bizType = conversation.bizType;
        item.modifyTime = conversation.modifyTime;
        item.redPoint = conversation.redPoint;
        item.extension = conversation.extension;
        item.muteNotification = conversation.muteNotification;
        item.topRank = conversation.topRank;
        item.draft = conversation.draft;
        // A last message with a null or empty local id is not wrapped, so lastMessage stays null.
        if (conversation.lastMsg != null && !TextUtils.isEmpty(conversation.lastMsg.localid)) {
            item.lastMessage = new IMMessage(conversation.lastMsg);
        }
        return item;
    }

    public static List<ConversationItem> convertWithContext(List<AIMConversation> conversations, ConversionContext context) {
        List<ConversationItem> items = new ArrayList<ConversationItem>();
        if (conversations != null) {
            for (AIMConversation conversation : conversations) {
                if (conversation != null) {
                    items.add(convert(conversation));
                    // The context must be non-null whenever the list holds a non-null
                    // conversation; a null cid is still recorded.
                    context.add(conversation.cid);
                }
            }
        }
        return items;
    }

    public static List<ConversationItem> convertAll(List<AIMConversation> conversations) {
        // The fresh context's ids are never read, so this is a plain list conversion.
        return convertWithContext(conversations, new ConversionContext());
    }

    public static List<ConversationItem> convertGroups(ArrayList<AIMConversation> conversations) {
        return convertAll(conversations);
    }

    public static List<GroupMemberInfo> convertMembers(ArrayList<AIMGroupMember> members) {
        List<GroupMemberInfo> infos = new ArrayList<GroupMemberInfo>();
        if (members != null) {
            for (AIMGroupMember member : members) {
                if (member != null) {
                    // A member with no uid object gets a null uid string instead of failing.
                    infos.add(new GroupMemberInfo(member.cid, member.uid == null ? null : member.uid.uid, member.nick));
                }
            }
        }
        return infos;
    }
}
