package com.amap.sctx.log;

import org.json.JSONObject;

/**
 * One kind of log entry (call, location, HTTP): its type code and description, written out as JSON.
 */
public abstract class LogItem {
    public int type;
    public String description;

    public abstract JSONObject toJson();
}
