/*
 * Keeps one GatherSdk running per config version and relays collection commands to the host as
 * JSON under "poscol_cmd". start restarts the SDK when the "ver" string changes or nothing is
 * running; onCommand maps command 5 with stat 1 or 2 to host command 0 or 2 and records it in
 * pendingCommand, which start sends again after a restart. stop clears the running flag and the
 * recorded command.
 */
package com.amap.location.sdk.wrapper;

import com.amap.api.col.nightmode.GatherParams;
import com.amap.api.col.nightmode.GatherSdk;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GatherController {

    private static boolean started;

    private static String version = "";

    /**
     * -1 means no command is waiting to be sent again after a restart.
     */
    private static int pendingCommand = -1;

    private static GatherSdk gatherSdk;

    public static void stop() {
        if (gatherSdk != null) {
            gatherSdk.stop();
            // State is reset only when an SDK instance exists; before the first start, stop leaves
            // pendingCommand as it is.
            started = false;
            pendingCommand = -1;
        }
    }

    private static void sendCommand(int command) {
        JSONObject params = new JSONObject();
        try {
            params.put("poscol_cmd", command);
        } catch (JSONException ex) {
            ALLog.e("GatherWrapper", ex);
        }
        IcecreamHostUtils.sendParam(params.toString());
    }

    public static void start(JSONObject config) {
        if (config == null) {
            return;
        }

        try {
            String ver = config.optString("ver", "");
            ALLog.i("GatherWrapper", config.toString());
            if (!version.equals(ver) || !started) {
                // stop resets pendingCommand to -1, so it is saved and restored around the call;
                // without this a command received before the restart would be lost.
                int pending = pendingCommand;
                stop();
                pendingCommand = pending;
                ALLog.i("GatherWrapper", "gather sdk start");
                gatherSdk = new GatherSdk();
                gatherSdk.start(config);
                version = ver;
                started = true;
                // Sent once and cleared; for example after onCommand(5, 1, ...) pendingCommand is
                // 0, so a start with a new "ver" restarts the SDK and sends 0 again.
                if (pendingCommand != -1) {
                    sendCommand(pendingCommand);
                    pendingCommand = -1;
                }
            }
        } catch (Exception ex) {
            ALLog.e("GatherWrapper", ex);
        }

    }

    public static void onCommand(int commandId, int stat, long timestamp, long elapsedRealtime, String indoor_id) {
        if (commandId == 5) {
            if (stat == 1) {
                GatherParams.id = indoor_id == null ? "" : indoor_id;
                sendCommand(0);
                pendingCommand = 0;
                return;
            } else if (stat == 2) {
                sendCommand(2);
                pendingCommand = 2;
                return;
            } else if (stat == 3) {
                // Stats 3 and 4 resend 2 or 0 only when the last recorded command is 0, and they
                // leave pendingCommand unchanged.
                if (pendingCommand == 0) {
                    sendCommand(2);
                    return;
                }
                return;
            } else if (stat == 4) {
                if (pendingCommand == 0) {
                    sendCommand(0);
                    return;
                }
                return;
            }
            return;
        } else {
            return;
        }
    }

}
