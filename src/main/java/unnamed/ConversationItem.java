/*
 * Holds one conversation's state as public fields, with getters for the ordering keys and setters
 * for updates. ConversationConverter fills it, and ConversationSorter orders items by topRank,
 * then modifyTime.
 */
package unnamed;

import java.util.HashMap;

public class ConversationItem {
    public String cid;
    public String bizType;
    public long modifyTime;
    /**
     * Null when the engine's last message had no local id.
     */
    public IMMessage lastMessage;
    public int redPoint;
    /**
     * Both the converter and setExtension store the given map itself, so later changes to that map
     * show through here.
     */
    public HashMap<String, String> extension;
    public boolean muteNotification;
    /**
     * A higher value sorts earlier; items with equal values fall back to modifyTime.
     */
    public long topRank;
    public String draft;

    public String getCid() {
        return cid;
    }

    public String getBizType() {
        return bizType;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getTopRank() {
        return topRank;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setLastMessage(IMMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public void setRedPoint(int redPoint) {
        this.redPoint = redPoint;
    }

    public void setExtension(HashMap<String, String> extension) {
        this.extension = extension;
    }

    public void setMuteNotification(boolean muteNotification) {
        this.muteNotification = muteNotification;
    }

    public void setTopRank(long topRank) {
        this.topRank = topRank;
    }

    public void setDraft(String draft) {
        this.draft = draft;
    }
}
