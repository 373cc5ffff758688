package com.amap.api.col.nightmode;

import android.content.Context;

/**
 * One usage-statistics record of the SDK: which SDK and version, the event code and its JSON content.
 */
public class UserTraceLog {
    private final String sdk;
    private final String version;
    private final String code;
    private final long time;
    private String content;

    public UserTraceLog(Context context, String sdk, String version, String code) {
        this.sdk = sdk;
        this.version = version;
        this.code = code;
        this.time = System.currentTimeMillis();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSdk() { return sdk; }
    public String getVersion() { return version; }
    public String getCode() { return code; }
    public String getContent() { return content; }
    public long getTime() { return time; }
}
