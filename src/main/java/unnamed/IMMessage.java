/*
 * Message model built from an AIMMessage and written out as a JSONObject. The constructor copies
 * ids, timestamps, read and recall state, converts status and content through the IMMessageStatus
 * and IMMessageContent helpers, and picks one receiver from the receiver list. toJSONObject writes
 * these fields back under fixed keys. bizType is not filled by the constructor, only by
 * setBizType.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMMessage;
import com.alibaba.android.ark.AIMMsgRecallFeature;
import com.alibaba.android.ark.AIMUserId;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IMMessage {
    public String conversationId;
    public String receiverUid;
    public String senderUid;
    public String messageId;
    public String serverMessageId;
    public String bizType;
    public IMMessageContent content;
    public IMMessageStatus status;
    public boolean hasRead;
    public int unreadCount;
    public boolean hasRecalled;
    public long createTs;
    public MessageRecallInfo recallFeature;

    public HashMap<String, String> extension;

    public HashMap<String, String> localExtension;

    public IMMessage() {
    }

    public IMMessage(final AIMMessage aimMessage) {
        this.conversationId = aimMessage.cid;
        this.messageId = aimMessage.localid;
        this.serverMessageId = aimMessage.mid;
        AIMUserId sender = aimMessage.sender;
        // A missing sender gives an empty senderUid, which the receiver choice below compares
        // against.
        this.senderUid = sender == null ? "" : sender.uid;

        ArrayList<AIMUserId> receivers = aimMessage.receivers;
        if (receivers != null && !receivers.isEmpty()) {
            AIMUserId receiver = aimMessage.receivers.get(0);
            String receiverUid = receiver == null ? "" : receiver.uid;
            // Takes the first receiver if its uid is non-empty and differs from the sender,
            // otherwise the second receiver when there are at least two. Example: receivers [A, B]
            // with sender A gives B; with sender C gives A; a single receiver equal to the sender
            // leaves receiverUid null.
            if (!TextUtils.isEmpty(receiverUid) && !receiverUid.equals(senderUid)) {
                this.receiverUid = receiverUid;
            } else if (aimMessage.receivers.size() >= 2) {
                AIMUserId receiverTwo = aimMessage.receivers.get(1);
                this.receiverUid = receiverTwo != null ? receiverTwo.uid : "";
            }
        }

        this.createTs = aimMessage.createdAt;
        this.unreadCount = aimMessage.unreadCount;
        this.hasRead = aimMessage.isRead;
        // aimMessage.status must be non-null, since getValue is called on it directly.
        this.status = IMMessageStatus.fromValue(aimMessage.status.getValue());
        this.content = IMMessageContent.from(aimMessage.content);
        this.hasRecalled = aimMessage.isRecall;

        AIMMsgRecallFeature recallFeature = aimMessage.recallFeature;
        if (recallFeature != null) {
            this.recallFeature = new MessageRecallInfo(recallFeature);
        }
        // Both extension maps are the AIMMessage's own map objects held by reference, so changes
        // through either side are seen by the other.
        this.extension = aimMessage.extension;
        this.localExtension = aimMessage.localExtension;

    }


    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("conversationId", conversationId);
            json.put("messageId", messageId);
            json.put("serverMessageId", serverMessageId);
            json.put("bizType", bizType);
            json.put("senderUid", senderUid);
            json.put("receiverUid", receiverUid);

            json.put("unreadCount", unreadCount);
            json.put("hasRead", hasRead);
            json.put("hasRecalled", hasRecalled);
            json.put("createTs", createTs);

            // content and status must be set before this call; a null one throws
            // NullPointerException, which the JSONException handler below does not catch.
            json.put("content", content.toJson());
            json.put("status", status.toJson());
            json.put("extension", JsonUtil.toJson(extension));
            json.put("localExtension", JsonUtil.toJson(localExtension));

            // The recallFeature key is written only when the source message had a recall feature.
            if (recallFeature != null) {
                json.put("recallFeature", recallFeature.toJson());
            }
        } catch (JSONException e) {
            // The error is only logged, and the partly filled object is still returned.
            AppLogger.error("IMMessage", "toJSONObject error: " + e.getMessage());
        }
        return json;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getServerMessageId() {
        return serverMessageId;
    }
}
