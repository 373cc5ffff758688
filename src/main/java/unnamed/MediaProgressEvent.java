/*
 * Copies the cid, localid and progress of an AIMMsgSendMediaProgress into plain public fields at
 * construction.
 */
package unnamed;

import com.alibaba.android.ark.AIMMsgSendMediaProgress;

public class MediaProgressEvent {
    public String conversationId;
    public String messageId;
    public double progress;

    public MediaProgressEvent(AIMMsgSendMediaProgress progress) {
        this.conversationId = progress.cid;
        this.messageId = progress.localid;
        this.progress = progress.progress;
    }
}
