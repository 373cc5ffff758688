package com.amap.location.tunnel.command.runner;

import com.amap.location.support.log.ALLog;
import com.amap.location.tunnel.command.TunnelTypeCommand;
import com.amap.location.uplink.TunnelState;
import com.amap.location.uptunnel.config.ChannelSender;

/**
 * Runs a tunnel command off the tunnel's thread: sends at once all that the commanded channel holds.
 */
public class CommandRunner implements Runnable {
    private final TunnelState state;
    private final TunnelTypeCommand command;

    public CommandRunner(TunnelState state, TunnelTypeCommand command) {
        this.state = state;
        this.command = command;
    }

    @Override
    public void run() {
        int sent = ChannelSender.sendAll(state, command.getTunnelType());
        ALLog.i("UpTunnel", "command sent " + sent + " of tunnel " + command.getTunnelType());
    }
}
