package com.amap.location.tunnel;

import com.amap.location.support.uptunnel.IUpTunnel;
import com.amap.location.tunnel.command.TunnelTypeCommand;
import com.amap.location.uptunnel.config.ChannelSender;
import com.amap.location.uptunnel.db.UptunnelDb;

import org.json.JSONObject;

/**
 * The SDK's statistics channel on the up-tunnel: counters, events, logs and data blocks go to
 * {@link TunnelManager}'s channels, commands to its command handling.
 */
public class UpTunnelService implements IUpTunnel {

    /** Starts a session on the config; a session still open from before is closed first. */
    public UpTunnelService(TunnelConfig config) {
        TunnelManager.closeTunnel(0);
        TunnelManager.initSession(config);
    }

    @Override
    public void addCount(int id) {
        TunnelManager.sendCount(id);
    }

    @Override
    public void reportEvent(int id, byte[] data) {
        TunnelManager.sendBytes(id, data);
    }

    @Override
    public void reportEvent(int id, byte[] data, int option) {
        TunnelManager.sendBytes(id, data);
    }

    @Override
    public void reportEvent(int id, byte[] data, String extra) {
        TunnelManager.sendBytes(id, data);
    }

    @Override
    public void reportEvent(int id, byte[] data, String extra, int option) {
        TunnelManager.sendBytes(id, data);
    }

    @Override
    public void reportBlockData(int id, byte[] data) {
        TunnelManager.sendPayload(id, data);
    }

    @Override
    public void reportBlockData(int id, byte[] data, String extra) {
        TunnelManager.sendPayload(id, data);
    }

    @Override
    public void reportLog(int id, String log) {
        TunnelManager.sendText(id, log);
    }

    /** Rows stored for the channel type (1 counters ... 5 data blocks). */
    @Override
    public long getTableSize(int id) {
        String table = id > 0 && id < ChannelSender.TABLES.length ? ChannelSender.TABLES[id] : null;
        return table == null ? 0 : UptunnelDb.getInstance().getTotalCount(table);
    }

    @Override
    public void execCMD(JSONObject cmd) {
        TunnelManager.handleCommand(cmd);
    }

    @Override
    public void uploadLogCmd() {
        TunnelManager.handleCommand(TunnelTypeCommand.buildTunnelCommand(4));
    }
}
