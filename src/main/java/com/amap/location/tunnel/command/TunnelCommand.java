/*
 * Base for JSON-backed tunnel commands: it keeps the raw JSON, and subclasses set commandType,
 * read their fields in parse and report validity through isValid.
 */
package com.amap.location.tunnel.command;

import org.json.JSONObject;

public abstract class TunnelCommand {
    public int commandType;
    public JSONObject json;

    public TunnelCommand(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }

    public abstract void parse(JSONObject jsonObject);

    public abstract boolean isValid();
}
