/*
 * Serves IGnssManager by sending each kind of GNSS listener to its own dispatcher and forwarding
 * system-wide queries and settings to the SignalManager singleton. Location requests go through
 * two separate GnssLocationDispatcher instances, one for the gps provider and one for passive. The
 * other dispatchers handle satellite status, NMEA, raw measurements and navigation messages.
 * Adding or removing a listener touches only the matching dispatcher. onListenChanged asks all six
 * to re-check their listener lists.
 */
package com.amap.location.signal.gnss;

import com.amap.location.signal.gnss.location.GnssLocationDispatcher;
import com.amap.location.signal.gnss.satellite.SatelliteStatusDispatcher;
import com.amap.location.signal.gnss.nmea.NmeaDispatcher;
import com.amap.location.signal.gnss.measurement.GnssMeasurementDispatcher;
import com.amap.location.signal.gnss.navigation.GnssNavigationDispatcher;
import com.amap.location.signal.system.SignalManager;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.util.TextUtils;

import java.util.List;

/**
 * 实现 IGnssManager 处理
 * 使用各个子模块的管理器实现功能。
 */
public class GnssManagerImpl implements IGnssManager {

  /**
   * Log tag used for the missing-name warnings in requestGnssUpdates and requestPassiveUpdates.
   */
  private String tag = "gnsslocmgr";

  /**
   * gps定位管理器
   */
  private GnssLocationDispatcher gpsLocator = new GnssLocationDispatcher("gps");
  /**
   * passive定位管理器
   */
  private GnssLocationDispatcher passiveLocator = new GnssLocationDispatcher("passive");
  /**
   * 卫星状态管理器
   */
  private SatelliteStatusDispatcher satelliteManager = new SatelliteStatusDispatcher();
  /**
   * nmea 管理器
   */
  private NmeaDispatcher nmeaManager = new NmeaDispatcher();
  /**
   * 测量数据管理器
   */
  private GnssMeasurementDispatcher measurementManager = new GnssMeasurementDispatcher();
  /**
   * 导航消息管理器
   */
  private GnssNavigationDispatcher navigationManager = new GnssNavigationDispatcher();

  @Override
  public boolean addNmeaListener(AmapNmeaListener listener, AmapLooper looper) {
    return nmeaManager.addListener(listener, looper);
  }

  @Override
  public Object[] getAmapMeasurements() {
    // Returns whatever the measurement dispatcher holds at call time; no listener needs to be
    // registered for this call to succeed.
    return measurementManager.getFreshValues();
  }

  @Override
  public List<AmapSatellite> getAmapSatellites() {
    return satelliteManager.getFreshSatellites();
  }

  @Override
  public int getCn0Count(int minSnr, int minSvCount) {
    // The counting against the SNR and satellite-count thresholds is done by the satellite
    // dispatcher from its latest satellite data.
    return satelliteManager.countSatellitesAbove(minSnr, minSvCount);
  }

  @Override
  public String getGnssUpdatesSystemListenerId() {
    return SignalManager.getInstance().getGnssUpdatesSystemListenerId();
  }

  @Override
  public int getGnssUpdatesSystemListenerIdentityHashCode() {
    return SignalManager.getInstance().getGnssUpdatesSystemListenerIdentityHashCode();
  }

  @Override
  public boolean isGnssEnable() {
    return SignalManager.getInstance().isGnssEnable();
  }

  @Override
  public boolean isNetworkLocationBySystemEnable() {
    return SignalManager.getInstance().isNetworkLocationBySystemEnable();
  }

  @Override
  public boolean isOnGnssRequest() {
    // Only the gps dispatcher is checked, so a running passive request alone reports false.
    return gpsLocator.isStarted();
  }

  @Override
  public void onListenChanged() {
    // 通知各个子模块监听状态变化
    gpsLocator.onListenChanged();
    // Every dispatcher is told, not only the one whose listeners changed, so each can start or
    // stop its own system subscription on its own count. Each location dispatcher also calls
    // SignalManager.onListenChanged at the end of its own pass.
    passiveLocator.onListenChanged();
    satelliteManager.onListenChanged();
    nmeaManager.onListenChanged();
    measurementManager.onListenChanged();
    navigationManager.onListenChanged();
  }

  @Override
  public boolean registerGnssMeasurementsCallback(AmapGnssMeasurementListener listener,
      AmapLooper looper) {
    return measurementManager.addListener(listener, looper);
  }

  @Override
  public boolean registerGnssNavigationMessageCallback(AmapGnssNavigationListener listener,
      AmapLooper looper) {
    return navigationManager.addListener(listener, looper);
  }

  @Override
  public boolean registerSatelliteStatusCallback(AmapSatelliteStatusListener listener,
      AmapLooper looper) {
    return satelliteManager.addListener(listener, looper);
  }

  @Override
  public boolean removeGnssUpdates(AmapLocationListener listener) {
    return gpsLocator.removeListener(listener);
  }

  @Override
  public boolean removeNmeaListener(AmapNmeaListener listener) {
    return nmeaManager.removeListener(listener);
  }

  @Override
  public boolean removePassiveUpdates(AmapLocationListener listener) {
    return passiveLocator.removeListener(listener);
  }

  @Override
  public boolean requestGnssUpdates(AmapLocationListener listener, AmapLooper looper) {
    // A nameless listener is only logged and is still registered. The name appears in the
    // dispatcher's request log, so without it that log cannot tell clients apart.
    if (listener != null && TextUtils.isEmpty(listener.getName())) {
      // 监听器名称为空时打印警告
      ALLog.w(tag, "request gps but not set name");
    }
    return gpsLocator.addListener(listener, looper);
  }

  @Override
  public boolean requestPassiveUpdates(AmapLocationListener listener, AmapLooper looper) {
    if (listener != null && TextUtils.isEmpty(listener.getName())) {
      // 监听器名称为空时打印警告
      ALLog.w(tag, "request passive but not set name");
    }
    return passiveLocator.addListener(listener, looper);
  }

  @Override
  public void resetGnssRequest() {
    // Only the gps request is restarted, and GnssLocationDispatcher.restartGnss does nothing
    // unless that request is running and GNSS is enabled.
    gpsLocator.restartGnss();
  }

  @Override
  public void setFilterGps(boolean filter) {
    // This is a global SignalManager setting, separate from the per-listener filterMock flag that
    // the location dispatchers combine.
    SignalManager.getInstance().setFilterGps(filter);
  }

  @Override
  public boolean unregisterGnssMeasurementsCallback(AmapGnssMeasurementListener listener) {
    return measurementManager.removeListener(listener);
  }

  @Override
  public boolean unregisterGnssNavigationMessageCallback(AmapGnssNavigationListener listener) {
    return navigationManager.removeListener(listener);
  }

  @Override
  public boolean unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener) {
    return satelliteManager.removeListener(listener);
  }
}
