package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * Usage-statistics record under its short name.
 */
public class sg extends UserTraceLog {
    public sg(Context context, String sdk, String version, String code) {
        super(context, sdk, version, code);
    }

    public void a(String content) {
        setContent(content);
    }
}
