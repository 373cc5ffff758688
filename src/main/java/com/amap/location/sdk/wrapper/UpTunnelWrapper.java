/*
 * Forwards every IUpTunnel call to the tunnel taken from UpTunnelProvider at construction. After
 * each reportEvent overload it also writes the event id and the data, decoded as text, to ALLog.s
 * under the tag "upwrap"; all other calls pass through without logging.
 */
package com.amap.location.sdk.wrapper;

import com.amap.location.sdk.uptunnel.UpTunnelProvider;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.uptunnel.IUpTunnel;

import org.json.JSONObject;

public class UpTunnelWrapper implements IUpTunnel {

    /**
     * Taken once in the constructor and never re-read, so every call goes to that same tunnel.
     */
    private final IUpTunnel upTunnel;

    public UpTunnelWrapper() {
        this.upTunnel = UpTunnelProvider.getUpTunnel();
    }

    private String formatEvent(int id, byte[] data) {
        // Null or empty data is written as the literal "null"; otherwise the bytes are decoded
        // with the platform default charset, so id 7 with the bytes of "ab" gives "7@ab".
        String text = "null";
        if (data != null && data.length > 0) {
            try {
                text = new String(data);
            } catch (Exception ex) {
                // 转换失败时按空数据记录
                text = "null";
            }
        }
        return id + "@" + text;
    }

    public void addCount(int id) {
        this.upTunnel.addCount(id);
    }

    public void execCMD(JSONObject cmd) {
        this.upTunnel.execCMD(cmd);
    }

    public long getTableSize(int id) {
        return this.upTunnel.getTableSize(id);
    }

    public void reportBlockData(int id, byte[] data) {
        this.upTunnel.reportBlockData(id, data);
    }

    public void reportEvent(int id, byte[] data) {
        // The event is forwarded before it is logged; the extra and option arguments of the other
        // overloads never appear in the log line.
        this.upTunnel.reportEvent(id, data);
        ALLog.s("upwrap", formatEvent(id, data));
    }

    public void reportLog(int id, String log) {
        this.upTunnel.reportLog(id, log);
    }

    public void uploadLogCmd() {
        this.upTunnel.uploadLogCmd();
    }

    public void reportBlockData(int id, byte[] data, String extra) {
        this.upTunnel.reportBlockData(id, data, extra);
    }

    public void reportEvent(int id, byte[] data, int option) {
        this.upTunnel.reportEvent(id, data, option);
        ALLog.s("upwrap", formatEvent(id, data));
    }

    public void reportEvent(int id, byte[] data, String extra) {
        this.upTunnel.reportEvent(id, data, extra);
        ALLog.s("upwrap", formatEvent(id, data));
    }

    public void reportEvent(int id, byte[] data, String extra, int option) {
        this.upTunnel.reportEvent(id, data, extra, option);
        ALLog.s("upwrap", formatEvent(id, data));
    }
}
