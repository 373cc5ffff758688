/*
 * Routes uplink traffic to up to five channels, one ChannelWorker and four ChannelSender
 * instances, each created in init only when its config is non-null. init gives every channel the
 * shared TunnelState, the looper and a route number, and routeMessage and handleCommand choose a
 * channel by those same numbers. start, pause, stop and tick are passed on to whichever channels
 * exist, and absent channels are skipped. tick and handleCommand read state without a null check,
 * so init must have succeeded before either is called.
 */
package com.amap.location.uplink;

import com.amap.location.tunnel.TunnelConfig;
import com.amap.location.tunnel.command.TunnelCommand;
import com.amap.location.tunnel.command.TunnelTypeCommand;
import com.amap.location.tunnel.command.runner.CommandRunner;
import com.amap.location.uptunnel.config.ChannelSender;
import com.amap.location.uptunnel.config.ChannelWorker;
import com.amap.location.support.handler.AmapLooper;

import java.nio.charset.Charset;

public class TunnelRouter {
  /**
   * Only route 4 uses this: it receives a String and sends its UTF-8 bytes.
   */
  private static Charset utf8Charset = Charset.forName("UTF-8");
  private ChannelWorker channelOne;
  private ChannelSender channelTwo;
  private ChannelSender channelThree;
  private ChannelSender channelFour;
  private ChannelSender channelFive;
  private TunnelState state;

  /**
   * If any argument is null, init returns early and creates no channel. Each sender is given its
   * route number, which is not its field position: channelThree gets 5, channelFour gets 3 and
   * channelFive gets 4, matching the branches in routeMessage.
   */
  public void init(TunnelState state2, TunnelConfig tunnelConfig, AmapLooper looper) {
    if (state2 == null || tunnelConfig == null || looper == null) {
      return;
    }
    state = state2;
    if (tunnelConfig.configOne != null) {
      channelOne = new ChannelWorker();
      channelOne.init(state, tunnelConfig.configOne, looper);
    }
    if (tunnelConfig.configTwo != null) {
      channelTwo = new ChannelSender();
      channelTwo.init(state, tunnelConfig.configTwo, 2, looper);
    }
    if (tunnelConfig.configThree != null) {
      channelThree = new ChannelSender();
      channelThree.init(state, tunnelConfig.configThree, 5, looper);
    }
    if (tunnelConfig.configFour != null) {
      channelFour = new ChannelSender();
      channelFour.init(state, tunnelConfig.configFour, 3, looper);
    }
    if (tunnelConfig.configFive != null) {
      channelFive = new ChannelSender();
      channelFive.init(state, tunnelConfig.configFive, 4, looper);
    }
  }

  public void stop() {
    // Each field is copied into a local before the null check, so the check and the call use the
    // same reference.
    ChannelWorker channelWorker = channelOne;
    if (channelWorker != null) {
      channelWorker.stop();
    }
    ChannelSender channelSender = channelTwo;
    if (channelSender != null) {
      channelSender.stop();
    }
    ChannelSender channelSender2 = channelThree;
    if (channelSender2 != null) {
      channelSender2.stop();
    }
    ChannelSender channelSender3 = channelFour;
    if (channelSender3 != null) {
      channelSender3.stop();
    }
    ChannelSender channelSender4 = channelFive;
    if (channelSender4 != null) {
      channelSender4.stop();
    }
  }

  public void tick() {
    // The state is read once, so every channel sees the same value in this tick. Channels are
    // visited in route order 1 to 5 (One, Two, Four, Five, Three), as in pause.
    int currentState = state.currentState();
    ChannelWorker channelWorker = channelOne;
    if (channelWorker != null) {
      channelWorker.tick(currentState);
    }
    ChannelSender channelSender = channelTwo;
    if (channelSender != null) {
      channelSender.tick(currentState);
    }
    ChannelSender channelSender2 = channelFour;
    if (channelSender2 != null) {
      channelSender2.tick(currentState);
    }
    ChannelSender channelSender3 = channelFive;
    if (channelSender3 != null) {
      channelSender3.tick(currentState);
    }
    ChannelSender channelSender4 = channelThree;
    if (channelSender4 != null) {
      channelSender4.tick(currentState);
    }
  }

  public void pause() {
    ChannelWorker channelWorker = channelOne;
    if (channelWorker != null) {
      channelWorker.pause();
    }
    ChannelSender channelSender = channelTwo;
    if (channelSender != null) {
      channelSender.pause();
    }
    ChannelSender channelSender3 = channelFour;
    if (channelSender3 != null) {
      channelSender3.pause();
    }
    ChannelSender channelSender4 = channelFive;
    if (channelSender4 != null) {
      channelSender4.pause();
    }
    ChannelSender channelSender2 = channelThree;
    if (channelSender2 != null) {
      channelSender2.pause();
    }
  }

  public void start() {
    ChannelWorker channelWorker = channelOne;
    if (channelWorker != null) {
      channelWorker.start();
    }
    ChannelSender channelSender = channelTwo;
    if (channelSender != null) {
      channelSender.start();
    }
    ChannelSender channelSender2 = channelThree;
    if (channelSender2 != null) {
      channelSender2.start();
    }
    ChannelSender channelSender3 = channelFour;
    if (channelSender3 != null) {
      channelSender3.start();
    }
    ChannelSender channelSender4 = channelFive;
    if (channelSender4 != null) {
      channelSender4.start();
    }
  }

  /**
   * channel is a route number from init, for example 5 reaches channelThree. Routes 2, 3 and 5
   * cast data to byte[] and route 4 casts it to String, so data of the wrong type throws
   * ClassCastException. Route 1 sends only the id. An unknown number or a missing channel drops
   * the message.
   */
  public void routeMessage(int what, int channel, int id, Object data) {
    if (channel == 1) {
      ChannelWorker channelWorker = channelOne;
      if (channelWorker != null) {
        channelWorker.sendInt(id);
      }
    } else if (channel == 2) {
      ChannelSender channelSender = channelTwo;
      if (channelSender != null) {
        channelSender.sendBytes(id, (byte[]) data);
      }
    } else if (channel == 3) {
      ChannelSender channelSender2 = channelFour;
      if (channelSender2 != null) {
        channelSender2.sendBytes(id, (byte[]) data);
      }
    } else if (channel == 4) {
      ChannelSender channelSender3 = channelFive;
      if (channelSender3 != null) {
        channelSender3.sendBytes(id, ((String) data).getBytes(utf8Charset));
      }
    } else if (channel == 5) {
      ChannelSender channelSender4 = channelThree;
      if (channelSender4 != null) {
        channelSender4.sendBytes(id, (byte[]) data);
      }
    }
  }

  /**
   * Only a TunnelTypeCommand is acted on, and only while the state does not read 0. Type 3
   * suspends channelFour (route 3) and type 4 suspends channelFive (route 4); other types suspend
   * nothing. The command then runs on a new thread, so this thread does not wait for it.
   */
  public void handleCommand(TunnelCommand tunnelCommand) {
    if (tunnelCommand instanceof TunnelTypeCommand) {
      if (state.currentState() == 0) {
        return;
      }
      TunnelTypeCommand tunnelTypeCommand = (TunnelTypeCommand) tunnelCommand;
      int tunnelType = tunnelTypeCommand.getTunnelType();
      if (tunnelType == 3) {
        ChannelSender channelSender = channelFour;
        if (channelSender != null) {
          channelSender.suspend();
        }
      } else if (tunnelType == 4) {
        ChannelSender channelSender2 = channelFive;
        if (channelSender2 != null) {
          channelSender2.suspend();
        }
      }
      new Thread(new CommandRunner(state, tunnelTypeCommand), "command_thread").start();
    }
  }
}
