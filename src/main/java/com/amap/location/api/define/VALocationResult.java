package com.amap.location.api.define;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verdict of the virtual-app / fake-location discern: code 0 clean, 1-3 the group of the stage that
 * found a fake, 9 not decided yet (8 once the wait ran out), below 0 not checked; discernType the
 * stage, confidence 0-100, msg what it found.
 */
public class VALocationResult {
    public int code;
    public int discernType;
    public int confidence;
    public String msg;

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("type", discernType);
            json.put("confidence", confidence);
            json.put("msg", msg == null ? "" : msg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
