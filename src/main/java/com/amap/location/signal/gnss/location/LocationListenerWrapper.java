/*
 * Delivers one client's share of dispatcher events on that client's looper. Mock filtering and the
 * client's own minTime and minDistance throttling are applied to locations, because the system
 * request uses the smallest values across all clients. Status, enable and disable events are
 * passed on unchanged.
 */
package com.amap.location.signal.gnss.location;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.dispatch.ListenerWrapper;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.signal.gnss.AmapLocationListener;

/**
 * 描述：用来包装 AmapLocationListener 的类
 */
public class LocationListenerWrapper extends ListenerWrapper<AmapLocationListener> {

  // 最后一次更新的时间
  private long lastUpdateTime;
  // 最后一次更新的位置
  private AmapLocation lastLocation;

  public LocationListenerWrapper(AmapLocationListener listener, AmapLooper looper) {
    super(listener, looper);
  }

  @Override
  public void handleMessage(int type, int arg1, int arg2, Object data) {
    switch (type) {
      // 位置更新
      case 1:
        if (data == null) {
          break;
        }
        AmapLocation location = (AmapLocation) data;

        // A location is treated as mock when getDiagnosisType is positive, and only clients that
        // asked for filtering drop it.
        if (getListener().isFilterMock() && location.getDiagnosisType() > 0) {
          // 过滤模拟位置
          break;
        }

        // Clients asking for at most 1000 ms and 1 m get every location without throttling.
        if (getListener().getMinTime() <= 1000L && getListener().getMinDistance() <= 1) {
          getListener().onLocationChanged(location);
        } else {
          long curTime = AmapContext.getPlatformStatus().getElapsedRealtime();
          long timeDiff = curTime - lastUpdateTime;
          double distance = lastLocation == null ? Double.MAX_VALUE : location.distanceTo(lastLocation);
          // The first location is always delivered. After that, both the distance and the time
          // from the last delivered location must pass their limits. Example with minTime 5000 and
          // minDistance 10: a point 20 m away after 3000 ms is dropped; after 6000 ms it is
          // delivered. Dropped points do not move lastLocation.
          if (lastLocation == null || distance >= getListener().getMinDistance() && timeDiff > getListener().getMinTime()) {
            lastUpdateTime = AmapContext.getPlatformStatus().getElapsedRealtime();
            lastLocation = location;
            getListener().onLocationChanged(location);
          }
        }
        break;
      // 状态变化
      case 2:
        getListener().onStatusChanged((String) data, arg1);
        break;
      // provider 启用
      case 3:
        getListener().onProviderEnabled((String) data);
        break;
      // provider 禁用
      case 4:
        getListener().onProviderDisabled((String) data);
        break;
      default:
    }
  }
}
