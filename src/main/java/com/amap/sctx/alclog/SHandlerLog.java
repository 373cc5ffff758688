/*
 * Wraps SLog calls for handler messages, suppressing info-level logs for a fixed set of message
 * codes while error logs always pass. saveHandleLog reads the sender and send time from the
 * message's Bundle, computes an elapsed time and logs it through the info path.
 */
package com.amap.sctx.alclog;

import android.os.Bundle;
import android.os.Message;

import com.cynetia.log.SLog;

import java.util.ArrayList;

public class SHandlerLog {
    /**
     * Message codes whose info logs are suppressed.
     */
    private static final ArrayList<Integer> FILTER_HANDLER_MSG = new ArrayList<Integer>() {{
        add(3000);
        add(101);
        add(1013);
        add(10001);
    }};

    /**
     * The what value is not used; error logs are never filtered.
     */
    public static void e(int what, String tag, String tripleTag, String content) {
        SLog.e(tag, tripleTag, content);
    }

    /**
     * Returns true when the code should be logged, that is when it is not in the filter list.
     */
    private static boolean filterHandlerMsg(int what) {
        return !FILTER_HANDLER_MSG.contains(what);
    }

    public static void i(int what, String tag, String tripleTag, String content) {

        if (filterHandlerMsg(what)) {
            SLog.i(tag, tripleTag, content);
        }
    }

    public static String saveHandleLog(Message msg, String tag, String type, long sendTime) {
        String from = "";
        long sendTime2 = 0;
        long useTime = 0;
        Bundle bundle = msg.getData();
        if (bundle != null) {
            // A missing key reads as 0 for the time and null for from.
            sendTime2 = bundle.getLong("sendTime");
            from = bundle.getString("from");
        }

        // For "handle", the elapsed time is the sendTime argument minus the send time stored in
        // the Bundle, e.g. 1250 - 1000 = 250; otherwise it is the current time minus the argument.
        if ("handle".equals(type)) {
            useTime = sendTime - sendTime2;
        } else {
            useTime = System.currentTimeMillis() - sendTime;
        }
        String msgType = "handle".equals(type) ? "handle msg:" : "finish msg:";

        // Uses the five-argument overload with tag as the triple tag and type in the orderId
        // position, so the filter list still applies.
        i(msg.what, "sctxHandler", tag, type, msgType + msg.what + " | from:" + from + " | useTime:" + useTime);

        // Returns the sender read from the Bundle, or "" when the message has no Bundle.
        return from;
    }

    public static void e(int what, String tag, String tripleTag, String orderId, String content) {
        SLog.e(tag, tripleTag, orderId, content);
    }

    public static void i(int what, String tag, String tripleTag, String orderId, String content) {
        if (filterHandlerMsg(what)) {
            SLog.i(tag, tripleTag, orderId, content);
        }
    }
}
