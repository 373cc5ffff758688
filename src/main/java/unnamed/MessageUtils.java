/*
 * Wraps AIM messages as IMMessage objects, and flags messages that have no cid or no content.
 */
package unnamed;

import android.text.TextUtils;

import com.alibaba.android.ark.AIMMessage;

import java.util.ArrayList;
import java.util.List;

public final class MessageUtils {

    public static List<IMMessage> toIMMessages(List<AIMMessage> messages) {
        List<IMMessage> result = new ArrayList<IMMessage>();
        // A null list throws here; a null element is passed to the IMMessage constructor
        // unchanged.
        for (AIMMessage message : messages) {
            result.add(new IMMessage(message));
        }
        return result;
    }

    /**
     * A message without a conversation or without content is nothing to show.
     */
    public static boolean isIgnored(AIMMessage message) {
        // TextUtils.isEmpty counts both a null cid and an empty one as missing.
        return message == null || TextUtils.isEmpty(message.cid) || message.content == null;
    }
}
