// Stand-in for the SDK's usage-statistics upload: the records queue up here and go nowhere.
package com.amap.api.col.nightmode;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class UserTraceUploader {
    private static final int MAX = 100;
    private static final List<UserTraceLog> QUEUE = new ArrayList<>();

    public static void upload(UserTraceLog log, Context context) {
        synchronized (QUEUE) {
            if (QUEUE.size() == MAX) {
                QUEUE.remove(0);
            }
            QUEUE.add(log);
        }
    }

    /** Takes the queued records. */
    public static List<UserTraceLog> drain() {
        synchronized (QUEUE) {
            List<UserTraceLog> out = new ArrayList<>(QUEUE);
            QUEUE.clear();
            return out;
        }
    }
}
