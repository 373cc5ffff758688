/*
 * Merges the location requests of many AmapLocationListener clients into one system request for a
 * single provider, gps or passive. On each listener change, onListenChanged takes the smallest
 * minTime and minDistance among clients, ORs their filterMock flags, and re-registers the internal
 * locationListener with SignalManager when those values or the run state change. Locations from
 * the system come into locationListener and are sent through callback with type codes that
 * LocationListenerWrapper decodes per client. For gps only, cloud config can turn on two helpers.
 * LocationModeListener restarts the request after GNSS is re-enabled, and GnssRetryListener
 * restarts it when no location has arrived for a set time.
 */
package com.amap.location.signal.gnss.location;

import com.amap.location.signal.system.SignalManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.app.MessageCenterListener;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.dispatch.Dispatcher;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.status.PhoneStatListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSwitchHelper;

import org.json.JSONObject;

/**
 * 描述：Gnss Location 的分发器。数据通过 callback 回调给上层，
 * 如果发现有新的监听器添加或者删除，需要重新设置监听器的状态
 */
public class GnssLocationDispatcher extends Dispatcher<AmapLocationListener> {

  private String logTag = "locmgr";
  /**
   * 定位标识
   */
  private String provider;
  /**
   * 时间间隔
   */
  private long minTime = Long.MAX_VALUE;
  /**
   * 距离间隔
   */
  private double minDistance = Double.MAX_VALUE;
  private StringBuffer logBuffer = new StringBuffer();
  /**
   * 模式监听
   */
  private LocationModeListener modeListener;

  /**
   * Phone-stat location-dim flag saved after the last successful request; while it is true, every
   * listener change forces a fresh request.
   */
  private boolean locationDim;

  private GnssRetryListener retryListener;

  public class LocationModeListener implements PhoneStatListener {

    private boolean registered;
    /**
     * Set when GNSS is seen disabled while the request is running, so that only a later re-enable,
     * not every mode event, triggers a restart.
     */
    private boolean gnssWasDisabled = false;

    private LocationModeListener() {
    }

    public void start() {
      // start and stop are guarded by registered, so repeated calls from onListenChanged add the
      // phone-stat listener at most once.
      if (registered) {
        return;
      }
      gnssWasDisabled = !AmapContext.getSignalManager().getGnss().isGnssEnable();
      AmapContext.getSignalManager().getPhoneStat().addStatusListener(this, AmapContext
          .getWorkLooper());
      registered = true;
    }

    public void stop() {
      if (!registered) {
        return;
      }
      gnssWasDisabled = false;
      AmapContext.getSignalManager().getPhoneStat().removeStatusListener(this);
      registered = false;
    }

    @Override
    public void onChange(long action, JSONObject data) {
      // Only action 1 is handled, the same code that getAction reports, and only while this
      // dispatcher's request is running.
      if (action != 1L) {
        return;
      }
      if (!mHasStart) {
        return;
      }
      // 针对卫星定位。如果 GPS 被系统禁用，之前启用过，则在重新启用时，重新启动 GPS
      if (!AmapContext.getSignalManager().getGnss().isGnssEnable()) {
        gnssWasDisabled = true;
        return;
      }
      // Example: GNSS goes off, so gnssWasDisabled becomes true; GNSS comes back on, so this check
      // passes and restartGnss re-registers the request.
      if (!gnssWasDisabled) {
        return;
      }
      restartGnss();
      ALLog.i(logTag, "location mode change request: " + "gps".equals(provider));
    }

    @Override
    public long getAction() {
      return 1L;
    }
  }

  public class GnssRetryListener implements MessageCenterListener {

    /**
     * 上次重新申请gnss定位的时间
     */
    private long lastTime = 0;
    /**
     * 收到定位的时间
     */
    private long lastCheck = 0;
    /**
     * 重新申请gnss定位的最小时间间隔
     */
    private long retryCheckTime;

    public GnssRetryListener(long retryCheckTime) {
      this.retryCheckTime = retryCheckTime;
    }

    public void onLocationReceived() {
      lastCheck = AmapContext.getPlatformStatus().getElapsedRealtime();
      // A location that arrives less than 2000 ms after the last retry counts that retry as
      // successful. Both times come from getElapsedRealtime.
      if (lastCheck - lastTime < 2 * 1000) {
        // gnss恢复定位了
        UpTunnel.addCount(100770);
      }
    }

    @Override
    public void onChange(int type) {
      if (type != 1) {
        return;
      }

      if (!MessageCenter.onForeground()) {
        // 在前台的时候才处理
        return;
      }

      // 检查距上次收到定位的间隔
      long now = AmapContext.getPlatformStatus().getElapsedRealtime();

      // Both gaps must reach retryCheckTime, so retries are spaced at least that far apart even if
      // locations keep failing. Example with 10000: last fix at 100000, last retry at 0, now
      // 111000 gives a restart and lastTime 111000; at 115000 no new retry happens.
      if (now - lastCheck >= retryCheckTime && now - lastTime >= retryCheckTime) {
        restartGnss();
        UpTunnel.addCount(100769);
        lastTime = AmapContext.getPlatformStatus().getElapsedRealtime();
        ALLog.i(logTag, "gnss lose retryStart");
      }
    }

    @Override
    public long getAction() {
      return 1L;
    }
  }

  /**
   * 描述：定位监听
   */
  private AmapLocationListener locationListener = new AmapLocationListener("GnssLocationManager") {
    @Override
    public void onLocationChanged(AmapLocation location) {
      // The retry timer is updated after the location has been posted to clients.
      callback(1, location);

      if (retryListener != null) {
        retryListener.onLocationReceived();
      }
    }

    @Override
    public void onProviderDisabled(String provider) {
      callback(4, provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
      callback(3, provider);
    }

    @Override
    public void onStatusChanged(String provider, int status) {
      // The status goes in arg1 and the provider name in data, matching case 2 of
      // LocationListenerWrapper.
      callback(2, status, 0, provider);
    }
  };

  /**
   * GnssLocationDispatcher 的构造函数。
   *
   * @param provider 定位provider，可以是 gps或者是passive。
   */
  public GnssLocationDispatcher(String provider) {
    this.provider = provider;
    // The provider prefix gives gps and passive instances separate log tags.
    logTag = provider + logTag;

    // Only the gps instance reads cloud config; passive never gets a mode or retry listener. On a
    // config error the exception is logged and both helpers stay null.
    if ("gps".equals(this.provider)) {
      try {
        JSONObject cloud = CloudSwitchHelper.getBasicCloud();
        if (cloud != null) {
          if (cloud.has("gnssReset") && cloud.optBoolean("gnssReset", false)) {
            modeListener = new LocationModeListener();
          }

          if (cloud.has("gllt")) {
            // A missing or non-positive gllt value leaves retry checking off.
            long checkTime = cloud.optInt("gllt", 0);
            if (checkTime > 0) {
              retryListener = new GnssRetryListener(checkTime);
            }
          }
        }
      } catch (Exception e) {
        ALLog.d(e);
      }
    }
  }

  @Override
  public synchronized void onListenChanged() {
    logRequestInfo();
    boolean needUpdate = false;
    if (getSize() > 0) {
      // 重选更新策略，采用最小的 minTime 和最小的 minDistance
      if (!mHasStart || locationDim) {
        needUpdate = true;
      }
      boolean filterMock = false;
      long newMinTime = Long.MAX_VALUE;
      double newMinDis = Double.MAX_VALUE;
      // Example: listeners with minTime 1000 and 5000 and minDistance 0 and 10 give a system
      // request of 1000 and 0. Each client's larger interval is then applied in its own wrapper.
      for (AmapLocationListener listener : getListeners()) {
        newMinTime = Math.min(newMinTime, listener.getMinTime());
        newMinDis = Math.min(newMinDis, listener.getMinDistance());
        filterMock |= listener.isFilterMock();
      }
      if (minTime != newMinTime || minDistance != newMinDis) {
        needUpdate = true;
        minTime = newMinTime;
        minDistance = newMinDis;
      }
      // These are applied before any re-request, so locationListener carries the merged values
      // when it is passed to SignalManager.
      locationListener.setFilterMock(filterMock);
      locationListener.setMinDistance(minDistance);
      locationListener.setMinTime(minTime);

      if (needUpdate) {
        // The old registration is removed first, so the system never holds locationListener twice
        // with different settings.
        if (this.mHasStart) {
          removeLocationUpdates();
        }
        if ("gps".equals(this.provider)) {
          mHasStart = SignalManager.getInstance().requestGnssUpdates(locationListener,
              AmapContext.getWorkLooper());
        } else {
          mHasStart = SignalManager.getInstance().requestPassiveUpdates(locationListener,
              AmapContext.getWorkLooper());
        }

        if (modeListener != null && mHasStart) {
          modeListener.start();
        }

        if (retryListener != null && mHasStart) {
          MessageCenter.addStatListener(retryListener);
        }

        // After a failed request the merged values are reset to MAX, so the next listener change
        // tries again.
        if (!mHasStart) {
          minTime = Long.MAX_VALUE;
          minDistance = Double.MAX_VALUE;
        } else {
          locationDim = AmapContext.getSignalManager().getPhoneStat().isLocationDim();
        }
      }
    } else if (getSize() == 0 && mHasStart) {
      // The last client is gone, so the request and both helpers are torn down. The merged values
      // go back to their no-request state.
      mHasStart = false;
      minTime = Long.MAX_VALUE;
      minDistance = Double.MAX_VALUE;
      removeLocationUpdates();
      if (modeListener != null) {
        modeListener.stop();
      }

      if (retryListener != null) {
        MessageCenter.removeStatListener(retryListener);
      }
    }

    // 通知 SignalManager 监听状态已变化
    SignalManager.getInstance().onListenChanged();
  }

  private void removeLocationUpdates() {
    if ("gps".equals(this.provider)) {
      SignalManager.getInstance().removeGnssUpdates(locationListener);
    } else {
      SignalManager.getInstance().removePassiveUpdates(locationListener);
    }
  }

  /**
   * 记录请求定位的信息
   */
  private void logRequestInfo() {
    try {
      // The buffer is reused and cleared on each call; the log shows the state from before this
      // pass's recompute.
      logBuffer.setLength(0);
      logBuffer.append(provider + " req info ").append(minTime).append(",")
          .append(minDistance).append(",").append(mHasStart).append(",").append(getSize())
          .append("[");
      for (AmapLocationListener listener : getListeners()) {
        if (listener != null) {
          logBuffer.append(listener.getName()).append(",").append(listener.toString())
              .append(",").append(listener.getMinTime()).append(",").append(listener.getMinDistance())
              .append(",").append(listener.isFilterMock()).append("*");
        }
      }
      logBuffer.append("]");
      ALLog.i(logTag, logBuffer.toString());
    } catch (Exception e) {
      ALLog.d(e);
    }
  }

  @Override
  public ListenerWrapper<AmapLocationListener> newListenInstance(AmapLocationListener listener,
      AmapLooper looper) {
    return createListenerWrapper(listener, looper);
  }

  public ListenerWrapper<AmapLocationListener> createListenerWrapper(
      AmapLocationListener listener, AmapLooper looper) {
    return new LocationListenerWrapper(listener, looper);
  }

  public void restartGnss() {
    // Only a running gps request with GNSS enabled is restarted. The request result is not stored,
    // so mHasStart keeps its earlier value.
    if (mHasStart && AmapContext.getSignalManager().getGnss().isGnssEnable()
        && "gps".equals(provider)) {
      // 先移除监听，再重新设置监听
      SignalManager.getInstance().removeGnssUpdates(locationListener);
      SignalManager.getInstance().requestGnssUpdates(locationListener, AmapContext.getWorkLooper());
    }
  }

  public boolean isStarted() {
    return mHasStart;
  }
}
