/*
 * Sits between an OriginalLocationProvider and the app's listeners. All of that provider's
 * callbacks arrive through the inner outdoorListener, which adds the latest local semantic and
 * forwards each location to the main and secondary listeners according to their active flags.
 * Location requests are checked on the caller's thread and applied on the handler thread. The same
 * handler runs a 20 s no-location timeout and a 5 s periodic task that reports which kind of
 * location was best in the last window. A passive GNSS listener records the time of the latest GPS
 * fix so that the periodic task can detect GPS that arrived but was never delivered.
 */
package com.amap.location.fusion;

import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.fusion.iod.LocationConfig;
import com.amap.location.fusion.iod.NaviState;
import com.amap.location.fusion.iod.FusionOptionsHelper;
import com.amap.location.fusion.iod.GpsDataCollector;
import com.amap.location.fusion.iod.LocationRecorder;
import com.amap.location.fusion.original.OriginalLocationProvider;
import com.amap.location.fusion.resample.SensorProxy;
import com.amap.location.support.AmapContext;
import com.amap.location.support.app.MessageCenter;
import com.amap.location.support.bean.LocalSemantic;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.gnssblockstate.GnssBlockState;
import com.amap.location.support.handler.AmapHandler;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.header.HeaderConfig;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.sensor.ISensorListener;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class FusionLocationProvider {
  private volatile LocationStateListener stateListener;
  private OriginalLocationProvider originalProvider;
  private AmapLocationListener mainListener;
  /**
   * These flags decide which listeners the fire* methods call; they are set under the instance
   * lock in requestFromMain and removeFromMain.
   */
  private boolean mainActive, secondaryActive;
  private boolean fusionEnabled;
  /**
   * Hold the request last applied on the handler thread, which postRequest compares against to
   * skip repeats; the saved* values are what removeFromMain replays while the secondary side is
   * active.
   */
  private int locationType, savedLocationType;
  private long minTime, savedMinTime;
  private float minDistance, savedMinDistance;
  public boolean enabled = true;
  private static volatile FusionLocationProvider instance;
  private SubLocationListener outdoorListener;
  private AmapLocationListener secondaryListener;

  private boolean passiveEnabled;
  // highest priority of the locations received since the last periodic report
  private int bestLocPriority;
  /**
   * Elapsed-realtime stamp of the last passive GPS fix accepted by recTimeListener, which the
   * periodic task compares against a 2 s window.
   */
  private long lastGpsTime;
  private AmapLocation lastLocation;
  private AmapLocationListener recTimeListener;
  private AmapHandler handler;
  /**
   * Both tasks run on handler; timeoutTask is reposted on each relevant fix, and periodicTask
   * reschedules itself while passive updates are enabled.
   */
  private Runnable timeoutTask, periodicTask;

  public FusionLocationProvider(AmapLocationListener listener, boolean fusionEnabled,
          JSONObject networkConfig, AmapLooper looper) {
    this.locationType = 0;
    this.mainActive = false;
    this.secondaryActive = false;
    this.savedLocationType = 0;
    this.passiveEnabled = false;
    this.bestLocPriority = -1;
    this.lastGpsTime = 0;
    this.outdoorListener = new SubLocationListener() {
      public void onLocationChanged(AmapLocation loc) {
        // Invalid fixes are dropped before any recording, semantics or forwarding.
        if (!AmapLocation.isLocationCorrect(loc)) {
          ALLog.w("locprovider", "outdoor loc is null");
          return;
        }
        if (loc instanceof AmapLocationNetwork) {
          AmapLocationNetwork networkLoc = (AmapLocationNetwork) loc;
          if (networkLoc.getLocType() == 1) {
            NaviState.recordNetworkLocation(networkLoc);
          }
        }
        GpsDataCollector.getInstance().onLocationChanged(loc);
        // Semantics are merged before forwarding so that every listener sees the combined value.
        applySemantics(loc);
        fireLocationChanged(loc);
        // Only gps, network and indoor fixes feed the priority ranking and the recorder, and only
        // they restart the timeout; other providers are forwarded without that.
        if ("gps".equals(loc.getProvider()) || "network".equals(loc.getProvider())
                || "indoor".equals(loc.getProvider())) {
          updateBestType(loc);
          LocationRecorder.getInstance().onLocation(loc);
          if (FusionLocationProvider.this.fusionEnabled) {
            // Removing before reposting keeps a single pending timeout, so it fires only after 20
            // s with no qualifying fix.
            FusionLocationProvider.this.handler.removeCallbacks(FusionLocationProvider.this.timeoutTask);
            FusionLocationProvider.this.handler.postDelayed(FusionLocationProvider.this.timeoutTask, 20000L);
          }
        }
      }

      public void onProviderDisabled(String provider) {
        fireProviderDisabled(provider);
        UpTunnel.reportEvent(110146, ("provider disable:" + provider).getBytes());
      }

      public void onProviderEnabled(String provider) {
        fireProviderEnabled(provider);
        UpTunnel.reportEvent(110145, ("provider enable:" + provider).getBytes());
      }

      public void onStatusChanged(String provider, int status) {
        fireStatusChanged(provider, status);
      }

      public void onSubLocationReport(AmapLocation loc) {
        // Sub-location reports go only to the main listener, never to the secondary one.
        if (mainActive) {
          mainListener.onSubLocationReport(loc);
        }
      }
    };
    this.timeoutTask = new Runnable() {
      public void run() {
        try {
          // The timeout is sent as a status change from the pseudo-provider "loc-timeout" with
          // status 0, so it fans out exactly like a real status change.
          FusionLocationProvider.this.outdoorListener.onStatusChanged("loc-timeout", 0);
        } catch (Throwable t) {
          ALLog.d(t);
        }
      }
    };
    this.periodicTask = new Runnable() {
      public void run() {
        // Once a type-0 request clears passiveEnabled, the task returns without reposting, which
        // ends the 5 s loop.
        if (!passiveEnabled) {
          return;
        }
        // Every value updateBestType can produce has its own counter, and -1 covers a window with
        // no qualifying fix.
        switch (bestLocPriority) {
          case -1:
            UpTunnel.addCount(100109);
            break;
          case 0:
            UpTunnel.addCount(100112);
            break;
          case 1:
            UpTunnel.addCount(100106);
            break;
          case 2:
            UpTunnel.addCount(100107);
            break;
          case 3:
            UpTunnel.addCount(100108);
            break;
          case 4:
            UpTunnel.addCount(100105);
            break;
          case 5:
            UpTunnel.addCount(100104);
            break;
          case Integer.MAX_VALUE:
            UpTunnel.addCount(100111);
            break;
        }
        // If nothing as good as GPS was delivered but the passive listener saw a GPS fix under 2 s
        // ago, the block data records both request states. For example, best = 4 with the last
        // passive GPS 1500 ms ago sends the report; an indoor fix (MAX_VALUE) never does.
        if (bestLocPriority < 5) {
          if (AmapContext.getPlatformStatus().getElapsedRealtime() - lastGpsTime < 2000) {
            boolean isOriginReq = originalProvider.isSatelliteRunning();
            UpTunnel.reportBlockData(100116, (
                    HeaderConfig.getProcessName() + ",request-" + isOriginReq + ",system-" + AmapContext.getSignalManager().getGnss().isOnGnssRequest()
                            + ", " + TextUtils.getLocationLog(lastLocation))
                    .getBytes());
          }
        }
        // Counted whenever GNSS is enabled and the window's best was not GPS, which includes
        // windows where the best was indoor.
        if (AmapContext.getSignalManager().getGnss().isGnssEnable() && bestLocPriority != 5) {
          UpTunnel.addCount(100214);
        }
        // Resetting makes each 5 s window report on its own fixes only.
        bestLocPriority = -1;
        handler.postDelayed(this, 5000L);
      }
    };
    this.recTimeListener = new AmapLocationListener("location-rectime") {
      public void onLocationChanged(AmapLocation loc) {
        // Only GPS fixes update the stamp; subtype 768 and a GNSS block state of 1 are ignored, so
        // they never count as recent GPS.
        if (loc != null && "gps".equals(loc.getProvider())) {
          if (loc.getSubType() == 768) {
            return;
          }
          if (GnssBlockState.getGnssBlockState() == 1) {
            return;
          }
          lastLocation = loc;
          lastGpsTime = AmapContext.getPlatformStatus().getElapsedRealtime();
          return;
        }
      }

      public void onProviderDisabled(String provider) {
      }

      public void onProviderEnabled(String provider) {
      }

      public void onStatusChanged(String provider, int status) {
      }
    };
    // Request changes, both tasks and the collector start all run on this handler's looper.
    this.handler = AmapContext.getHandlerThreadManager().createHandler(looper, null);
    this.fusionEnabled = fusionEnabled;
    this.mainListener = listener;
    // Passing outdoorListener here routes every output of the underlying provider through the
    // fan-out above.
    originalProvider = new OriginalLocationProvider(fusionEnabled, outdoorListener, networkConfig, LocationConfig.getConfig(), looper);
    SensorProxy.getInstance().start();
    if (fusionEnabled) {
      FusionOptionsHelper.init(this, networkConfig);
      // The collector is started 1 s later on the same looper.
      handler.postDelayed(new Runnable() {
        public void run() {
          GpsDataCollector.getInstance().start(handler.getLooper(), null, true);
        }
      }, 1000);
    }
  }

  public void setOriginalEnabled(boolean isEnable) {
    this.originalProvider.setLocatorsEnabled(isEnable);
  }

  private void applySemantics(AmapLocation amapLoc) {
    // Replaces the first entry whose source is non-zero with the current local semantic and keeps
    // the rest. For example, [{"source":0},{"source":3}] with local source 2 becomes
    // [{"source":0},{"source":2,"scenes":…}]. The new entry is always appended at the end. On a
    // parse error the error is logged and the location's semantics stay unchanged.
    LocalSemantic localSemantic = MessageCenter.getLastLocalSemantic();
    if (amapLoc != null && localSemantic != null) {
      try {
        JSONArray array = new JSONArray();
        String strSemantic = amapLoc.getSemantics();
        // "{}" is an object, not an array, so it is treated like empty input.
        if (TextUtils.isEmpty(strSemantic) || strSemantic.equals("{}")) {
          array = new JSONArray();
        } else {
          array = new JSONArray(strSemantic);
        }
        int index = -1;
        for (int i = 0; i < array.length(); ++i) {
          JSONObject value = array.optJSONObject(i);
          int source = value.optInt("source", 0);
          if (source != 0) {
            index = i;
            break;
          }
        }
        if (index != -1) {
          array.remove(index);
        }
        JSONObject newSemantic = new JSONObject();
        newSemantic.put("source", localSemantic.source);
        newSemantic.put("scenes", localSemantic.scene);
        array.put(newSemantic);
        amapLoc.setSemantics(array.toString());
      } catch (Exception e) {
        ALLog.e("locprovider", e);
      }
    }
  }

  private void updateBestType(AmapLocation loc) {
    // After an indoor fix, the window's best stays at MAX_VALUE until the periodic task resets it.
    if (bestLocPriority == Integer.MAX_VALUE) {
      return;
    }
    String type = loc.getProvider();
    int priority;
    // Ranking runs indoor > gps (5) > network types 1 (4), 4 (3), 3 (2), 2 (1), and everything
    // else is 0.
    if ("indoor".equals(type)) {
      priority = Integer.MAX_VALUE;
    } else if ("gps".equals(type)) {
      priority = 5;
    } else if (loc instanceof AmapLocationNetwork) {
      int networkType = ((AmapLocationNetwork) loc).getLocType();
      if (networkType == 1) {
        priority = 4;
      } else if (networkType == 2) {
        priority = 1;
      } else if (networkType == 3) {
        priority = 2;
      } else if (networkType == 4) {
        priority = 3;
      } else {
        priority = 0;
      }
    } else {
      priority = 0;
      ALLog.w("locprovider", "unknow provider " + type);
    }
    // Only raises the value, so it holds the maximum priority seen since the last reset.
    if (bestLocPriority < priority) {
      bestLocPriority = priority;
    }
  }

  public static void setInstance(FusionLocationProvider inst) {
    instance = inst;
  }

  public void setOriginalFlag(boolean flag) {
    originalProvider.setJsonLocatorEnabled(flag);
  }

  public void setOriginalType(int type) {
    originalProvider.setSatelliteMode(type);
  }

  public void setOriginalConfig(JSONObject networkConfig) {
    originalProvider.configureJsonLocator(networkConfig);
  }

  public void addGnssListener(IGnssSatelliteListener gnssListener) {
    originalProvider.setSatelliteListener(gnssListener);
  }

  public void addSensorListener(ISensorListener sensorListener) {
    SensorProxy.getInstance().setListener(sensorListener);
  }

  public void setStateListener(LocationStateListener listener) {
    stateListener = listener;
  }

  /**
   * Each fire* method calls the main listener while it is active, and the secondary listener only
   * while it is active and set.
   */
  private void fireStatusChanged(String provider, int status) {
    if (mainActive) {
      mainListener.onStatusChanged(provider, status);
    }
    if (secondaryActive && secondaryListener != null) {
      secondaryListener.onStatusChanged(provider, status);
    }
  }

  private void fireProviderDisabled(String provider) {
    if (mainActive) {
      mainListener.onProviderDisabled(provider);
    }
    if (secondaryActive && secondaryListener != null) {
      secondaryListener.onProviderDisabled(provider);
    }
  }

  private void fireProviderEnabled(String provider) {
    if (mainActive) {
      mainListener.onProviderEnabled(provider);
    }
    if (secondaryActive && secondaryListener != null) {
      secondaryListener.onProviderEnabled(provider);
    }
  }

  private void fireLocationChanged(AmapLocation loc) {
    if (mainActive) {
      mainListener.onLocationChanged(loc);
    }
    if (secondaryActive && secondaryListener != null) {
      secondaryListener.onLocationChanged(loc);
    }
  }

  private void postRequest(final int type, final long minTime, final float minDistance,
          final boolean isKillChild) {
    // Types 0–7 are accepted except 4, and the check throws on the caller's thread before anything
    // is posted.
    if (type < 0 || type > 7) {
      throw new IllegalArgumentException("wrong location type:" + type);
    }
    if (type == 4) {
      throw new IllegalArgumentException("type indoor is not used alone");
    }
    handler.post(new Runnable() {
      public void run() {
        // Runs on the handler thread against the last applied request, so identical repeated
        // requests do nothing.
        if (type == locationType
                && minTime == FusionLocationProvider.this.minTime
                && minDistance == FusionLocationProvider.this.minDistance) {
          return;
        }
        // Type 0 stops passive GNSS and every locator, and the periodic loop then ends on its next
        // run.
        if (type == 0) {
          passiveEnabled = false;
          AmapContext.getSignalManager().getGnss().removePassiveUpdates(recTimeListener);
          if (originalProvider != null) {
            originalProvider.stopAll();
          }
        } else {
          passiveEnabled = true;
          bestLocPriority = -1;
          // Removing first keeps only one periodic loop running, and bestLocPriority starts fresh
          // for the new request.
          handler.removeCallbacks(periodicTask);
          handler.postDelayed(periodicTask, 5000L);
          AmapContext.getSignalManager().getGnss().requestPassiveUpdates(recTimeListener, AmapContext.getHandlerThreadManager().getMyAmapLooper());
          if (originalProvider != null) {
            originalProvider.startLocators(type, minTime);
          }
        }
        // State is stored only after the request is applied, so the duplicate check compares
        // against what actually took effect.
        locationType = type;
        FusionLocationProvider.this.minTime = minTime;
        FusionLocationProvider.this.minDistance = minDistance;
      }
    });
  }

  private void resetRequest() {
    // Clears pending timeout, periodic and queued request tasks first; the stop request is posted
    // afterwards, so it survives the clearing.
    handler.removeCallbacksAndMessages(null);
    postRequest(0, 0L, 0.0F, false);
    GpsDataCollector.getInstance().stop();
  }

  public void recordPermissionState(boolean granted) {
    // When granted, the satellite locator is enabled and one counter records whether fine, coarse
    // or neither permission is currently held.
    if (granted) {
      this.originalProvider.setSatelliteLocatorEnabled(true);
      UpTunnel.addCount(100757);
      if (AmapContext.getSignalManager().getPhoneStat().hasFineLocationPermission()) {
        UpTunnel.addCount(100759);
      } else if (AmapContext.getSignalManager().getPhoneStat().hasCoarseLocationPermission()) {
        UpTunnel.addCount(100760);
      } else {
        UpTunnel.addCount(100761);
      }
      return;
    }
    UpTunnel.addCount(100758);
  }

  public synchronized void requestFromMain(int type, long minTime, float minDistance,
          boolean isSensorEnabled, boolean isKillChild) {
    // mainActive is set before the request is posted, so forwarding to the main listener begins
    // before the new request is applied.
    this.mainActive = true;
    this.originalProvider.setSecondaryMode(false);
    postRequest(type, minTime, minDistance, isKillChild);
    // Sensor mode 2 stays set until removeFromMain sets it back to 0.
    if (isSensorEnabled) {
      SensorProxy.getInstance().updateLocationMode(2);
    }
    ALLog.i("locprovider", "requestFromMain:" + mainActive + "," + secondaryActive);
  }

  public synchronized void removeFromMain() {
    this.mainActive = false;
    // When the secondary side is still active, its saved request is replayed in secondary mode;
    // otherwise everything is stopped.
    if (this.secondaryActive) {
      this.originalProvider.setSecondaryMode(true);
      postRequest(this.savedLocationType, this.savedMinTime, this.savedMinDistance, false);
    } else {
      resetRequest();
    }
    SensorProxy.getInstance().updateLocationMode(0);
    ALLog.i("locprovider", "removeFromMain:" + mainActive + "," + secondaryActive);
  }
}
