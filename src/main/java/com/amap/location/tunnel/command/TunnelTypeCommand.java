/*
 * Carries a requested tunnel type read from cmdBody.tunnelType, and can build the matching JSON
 * for the parser.
 */
package com.amap.location.tunnel.command;

import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class TunnelTypeCommand extends TunnelCommand {
    private int tunnelType;

    public TunnelTypeCommand(JSONObject jsonObject) {
        super(jsonObject);
        this.commandType = 1;
    }

    @Override
    public void parse(JSONObject jsonObject) {
        JSONObject body = jsonObject.optJSONObject("cmdBody");
        if (body != null) {
            // Without cmdBody the field keeps its default of 0, which fails isValid just like the
            // -1 used for a missing tunnelType.
            tunnelType = body.optInt("tunnelType", -1);
        }
    }

    // Only tunnel types 3 and 4 are accepted.
    @Override
    public boolean isValid() {
        return tunnelType == 3
                || tunnelType == 4;
    }

    public int getTunnelType() {
        return tunnelType;
    }

    /**
     * Builds commandType 1 with cmdBody.tunnelType, the same shape parse reads, so its output
     * round-trips through CommandParser when the type is 3 or 4. Returns null if building fails.
     */
    public static final JSONObject buildTunnelCommand(int tunnelType) {
        JSONObject command = null;
        try {
            command = new JSONObject();
            command.put("commandType", 1);

            JSONObject body = new JSONObject();
            body.put("tunnelType", tunnelType);
            command.put("cmdBody", body);
        } catch (Throwable e) {
            ALLog.d(e);
            return null;
        }
        return command;
    }
}
