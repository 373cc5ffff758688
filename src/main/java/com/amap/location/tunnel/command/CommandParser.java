/*
 * Turns a command JSON object into a typed command: commandType picks the subclass, which then
 * reads its own fields, and the result is returned only if it validates, otherwise null.
 */
package com.amap.location.tunnel.command;

import com.amap.location.support.log.ALLog;

import org.json.JSONObject;

public class CommandParser {

    public static TunnelCommand parse(JSONObject jsonObject) {
        TunnelCommand command = null;
        int commandType = jsonObject.optInt("commandType", -1);
        if (commandType == 1) {
            command = new TunnelTypeCommand(jsonObject);
        }

        if (command == null) {
            return null;
        }

        try {
            // A failed parse is only logged, and isValid then judges whatever fields were set.
            command.parse(jsonObject);
        } catch (Exception e) {
            ALLog.d(e);
        }

        return command.isValid() ? command : null;
    }
}
