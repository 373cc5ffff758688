/*
 * Turns each public call into a message (what 10 to 15) for a handler on a dedicated worker
 * thread, where TunnelMessageHandler passes it to a TunnelRouter. The state, handler and router
 * are built in the looper-prepared callback. Until then sendMessage queues calls in
 * pendingMessages under lock, and the callback replays them. An action-4 phone-status listener
 * posts 11, which ticks the router; 14 and 15 suspend and resume, and 13 ends the thread.
 */
package com.amap.location.uplink;

import com.amap.location.support.AmapContext;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapHandlerThread;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.handler.OnHandleMessage;
import com.amap.location.support.handler.OnLooperPrepared;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.tunnel.TunnelConfig;
import com.amap.location.tunnel.command.TunnelCommand;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 上云通道外观类
 */
public class UpTunnel2 {

  /**
   * Holds one call's message arguments until a handler exists.
   */
  public static class PendingMessage {
    public int arg1;
    public int arg2;
    public Object obj;
    public int what;

    public PendingMessage(int what, int arg1, int arg2, Object obj) {
      this.what = what;
      this.arg1 = arg1;
      this.arg2 = arg2;
      this.obj = obj;
    }
  }

  /**
   * Guards pendingMessages and the moment the handler is published.
   */
  private final Object lock = new byte[0];
  private ArrayList<PendingMessage> pendingMessages = new ArrayList<PendingMessage>();
  /**
   * Written on the caller's thread. It blocks only sendCommand and the send methods, never resume,
   * suspend or closeTunnel.
   */
  private boolean paused = false;
  private AmapHandler handler;
  private AmapHandlerThread handlerThread;
  private AmapLooper looper;
  private TunnelRouter dispatcher;
  private TunnelState state;

  private PhoneStatListener phoneStatListener = new PhoneStatListener() {

    @Override
    public void onChange(long action, JSONObject json) {
      // Every action-4 change posts 11, which ticks all channels.
      if (action != getAction()) {
        return;
      }

      getHandler(UpTunnel2.this).sendMessage(11);
    }

    @Override
    public long getAction() {
      return 4L;
    }
  };

  public class TunnelMessageHandler implements OnHandleMessage {
    private boolean destroyed;

    @Override
    public void handleMessage(int what, int arg1, int arg2, Object obj) {
      if (destroyed) {
        return;
      }
      // 10 routes data, with arg1 as the route and arg2 as the id.
      if (what == 10) {
        getDispatcher(UpTunnel2.this).routeMessage(what, arg1, arg2, obj);
      } else if (what == 11) {
        getDispatcher(UpTunnel2.this).tick();
      } else if (what == 12) {
        getDispatcher(UpTunnel2.this).handleCommand((TunnelCommand) obj);
      } else if (what == 13) {
        // Set first so that every later message is dropped. Channels are paused, not stopped, and
        // the listener is removed, so no more ticks arrive.
        destroyed = true;
        getHandler(UpTunnel2.this).removeCallbacksAndMessages(null);
        getDispatcher(UpTunnel2.this).pause();
        // 移除状态周期回调通知
        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(getPhoneStatListener(UpTunnel2.this));
        // 销毁HandlerThread
        getHandler(UpTunnel2.this).post(new Runnable() {
          @Override
          public void run() {
            try {
              getHandler(UpTunnel2.this).getLooper().quit();
            } catch (Throwable th) {
              ALLog.d(th);
            }
          }
        });
      } else if (what == 14) {
        // 移除状态周期回调通知
        AmapContext.getSignalManager().getPhoneStat().removeStatusListener(getPhoneStatListener(UpTunnel2.this));
        // 14 removes the listener before stopping, and 15 re-adds it before starting, so no ticks
        // arrive while suspended.
        getDispatcher(UpTunnel2.this).stop();
      } else if (what == 15) {
        // 重新注册回调
        AmapContext.getSignalManager().getPhoneStat().addStatusListener(getPhoneStatListener(UpTunnel2.this), getLooper(UpTunnel2.this));
        getDispatcher(UpTunnel2.this).start();
      }
    }
  }

  /**
   * With a null config no thread is started, so handler stays null and sendMessage only ever
   * queues.
   */
  public UpTunnel2(final TunnelConfig config) {
    if (config == null) {
      return;
    }
    // 创建HandlerThread
    handlerThread = AmapContext.getHandlerThreadManager().createHandlerThread("UpTunnelWorkThread", 0, new OnLooperPrepared() {

      @Override
      public void onAmapLooperPrepared(AmapLooper looper) {
        // Senders cannot add to the queue while this block runs, and once handler is set they send
        // directly, so no queued call is missed.
        synchronized (getLock(UpTunnel2.this)) { // 防止准备还未完成就发过来数据
          setState(UpTunnel2.this, new TunnelState());
          setLooper(UpTunnel2.this, looper);
          // 创建Handler
          setHandler(UpTunnel2.this, AmapContext.getHandlerThreadManager().createHandler(getLooper(UpTunnel2.this), new TunnelMessageHandler()));
          // 初始化调度器
          setDispatcher(UpTunnel2.this, new TunnelRouter());
          getDispatcher(UpTunnel2.this).init(getState(UpTunnel2.this), config, getLooper(UpTunnel2.this));
          // 注册回调
          registerListenerOf(UpTunnel2.this);

          // Replays calls in the order they were made, then clears the list so that none is sent
          // twice.
          for (UpTunnel2.PendingMessage pendingMessage : (ArrayList<UpTunnel2.PendingMessage>) getPendingMessages(UpTunnel2.this)) {
            getHandler(UpTunnel2.this).sendMessage(pendingMessage.what, pendingMessage.arg1,
                    pendingMessage.arg2, pendingMessage.obj);
          }
          getPendingMessages(UpTunnel2.this).clear();
        }
      }
    });
    // 启动线程
    handlerThread.start();
  }


  /**
   * These static accessors give the inner classes access to the private fields; each setter
   * returns the value it stores.
   */
  public static AmapLooper setLooper(UpTunnel2 tunnel, AmapLooper looper) {
    tunnel.looper = looper;
    return looper;
  }

  public static Object getLock(UpTunnel2 tunnel) {
    return tunnel.lock;
  }

  public static AmapHandler setHandler(UpTunnel2 tunnel, AmapHandler handler) {
    tunnel.handler = handler;
    return handler;
  }

  public static TunnelState setState(UpTunnel2 tunnel, TunnelState state) {
    tunnel.state = state;
    return state;
  }

  public static AmapLooper getLooper(UpTunnel2 tunnel) {
    return tunnel.looper;
  }

  public static TunnelRouter setDispatcher(UpTunnel2 tunnel, TunnelRouter dispatcher) {
    tunnel.dispatcher = dispatcher;
    return dispatcher;
  }

  public static PhoneStatListener getPhoneStatListener(UpTunnel2 tunnel) {
    return tunnel.phoneStatListener;
  }

  public static ArrayList getPendingMessages(UpTunnel2 tunnel) {
    return tunnel.pendingMessages;
  }

  public static TunnelRouter getDispatcher(UpTunnel2 tunnel) {
    return tunnel.dispatcher;
  }

  public static TunnelState getState(UpTunnel2 tunnel) {
    return tunnel.state;
  }

  public static void registerListenerOf(UpTunnel2 tunnel) {
    tunnel.registerPhoneStatListener();
  }

  public static AmapHandler getHandler(UpTunnel2 tunnel) {
    return tunnel.handler;
  }

  private void registerPhoneStatListener() {
    AmapContext.getSignalManager().getPhoneStat().addStatusListener(phoneStatListener, looper);
  }

  /**
   * 恢复上云通道
   */
  public void resume() {
    paused = false;
    sendMessage(15, 0, 0, null);
  }

  /**
   * 暂停上云通道
   */
  public void suspend() {
    paused = true;
    sendMessage(14, 0, 0, null);
  }

  /**
   * 发送命令
   */
  public void sendCommand(final TunnelCommand tunnelCommand) {
    if (paused) {
      return;
    }
    if (tunnelCommand == null) {
      return;
    }
    // Message 12 reads only obj, so both ints are -1.
    sendMessage(12, -1, -1, tunnelCommand);
  }

  public void sendBytes(int id, byte[] data) {
    if (paused) {
      return;
    }
    // Route 2 reaches channelTwo.
    sendMessage(10, 2, id, data);
  }

  public void sendRawBytes(int id, byte[] data) {
    if (paused) {
      return;
    }
    // Route 5 reaches channelThree.
    sendMessage(10, 5, id, data);
  }

  public void sendString(int id, String text) {
    if (paused) {
      return;
    }
    // Route 4 reaches channelFive as UTF-8 bytes.
    sendMessage(10, 4, id, text);
  }

  public void sendInt(int id) {
    if (paused) {
      return;
    }
    // Route 1 reaches the ChannelWorker and carries only the id.
    sendMessage(10, 1, id, null);
  }

  /**
   * 关闭上云通道
   */
  public void closeTunnel(int type) {
    // The state is closed at once on the caller's thread, before message 13 tears down the worker.
    // If no state exists yet, only the message is sent or queued.
    TunnelState currentState = state;
    if (currentState != null) {
      currentState.close();
    }
    sendMessage(13, type, 0, null);
  }

  /**
   * Returns -1 until the prepared callback has created the state.
   */
  public long queryState(int cmd) {
    TunnelState currentState = state;
    if (currentState != null) {
      return currentState.elapsed(cmd);
    }
    return -1L;
  }

  private void sendMessage(int what, int arg1, int arg2, Object obj) {
    // Skips the lock once handler is set. Otherwise it rechecks under lock, because the callback
    // may have set handler in the meantime.
    if (handler != null) {
      handler.sendMessage(what, arg1, arg2, obj);
    } else {
      synchronized (lock) {
        if (handler != null) {
          handler.sendMessage(what, arg1, arg2, obj);
        } else {
          PendingMessage pendingMessage = new PendingMessage(what, arg1, arg2, obj);
          pendingMessages.add(pendingMessage);
        }
      }
    }
  }
}
