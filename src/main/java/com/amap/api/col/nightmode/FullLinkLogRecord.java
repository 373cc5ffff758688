package com.amap.api.col.nightmode;

/**
 * One full-link log record: its tag, JSON and whether it is a debug record (written only when debug
 * writing is on).
 */
public final class FullLinkLogRecord {
    public final String tag;
    public final String json;
    public final boolean debug;
    public final long time = System.currentTimeMillis();

    private FullLinkLogRecord(String tag, String json, boolean debug) {
        this.tag = tag;
        this.json = json;
        this.debug = debug;
    }

    public static FullLinkLogRecord record(String tag, String json) {
        return new FullLinkLogRecord(tag, json, false);
    }

    public static FullLinkLogRecord debugRecord(String tag, String json) {
        return new FullLinkLogRecord(tag, json, true);
    }
}
