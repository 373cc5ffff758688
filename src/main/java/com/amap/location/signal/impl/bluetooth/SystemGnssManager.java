/*
 * Adapts the platform location service to IGnssManager by registering platform listeners and
 * callbacks, turning platform fixes, satellite status, NMEA sentences, measurement batches and
 * navigation messages into the library's own beans, and forwarding them to listeners. Each request
 * or register method stores the caller's listener in a field before it registers. The inner
 * callbacks read that field on every event, so a later call changes the target without building
 * new platform callbacks. Which platform callbacks exist is fixed once in the constructor by API
 * level: the GnssStatus, OnNmeaMessageListener, measurement and navigation callbacks from API 24,
 * and the GpsStatus listeners below it. Device-specific locators are refreshed on the work handler
 * at construction and on each onListenChanged call.
 */
package com.amap.location.signal.impl.bluetooth;

import android.location.GnssClock;
import android.location.GnssMeasurement;
import android.location.GnssMeasurementRequest;
import android.location.GnssMeasurementsEvent;
import android.location.GnssNavigationMessage;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

import com.amap.location.signal.impl.manu.HuaweiLocator;
import com.amap.location.signal.impl.manu.OtherManuLocator;
import com.amap.location.signal.impl.manu.VivoLocator;
import com.amap.location.signal.impl.manu.XiaomiDimLocator;
import com.amap.location.signal.impl.util.LocationDiagnosis;
import com.amap.location.signal.impl.util.LooperUtil;
import com.amap.location.signal.impl.util.PermissionUtil;
import com.amap.location.signal.impl.util.SystemLocationManager;
import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.gnss.AmapGnssClock;
import com.amap.location.support.bean.gnss.AmapGnssMeasurement;
import com.amap.location.support.bean.gnss.AmapGnssNavigation;
import com.amap.location.support.bean.gnss.AmapSatellite;
import com.amap.location.support.bean.location.AmapLocation;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.icecream.IcecreamHostUtils;
import com.amap.location.support.log.ALLog;
import com.amap.location.support.signal.gnss.AmapGnssMeasurementListener;
import com.amap.location.support.signal.gnss.AmapGnssNavigationListener;
import com.amap.location.support.signal.gnss.AmapLocationListener;
import com.amap.location.support.signal.gnss.AmapNmeaListener;
import com.amap.location.support.signal.gnss.AmapSatelliteStatusListener;
import com.amap.location.support.signal.gnss.IGnssManager;
import com.amap.location.support.uptunnel.UpTunnel;
import com.amap.location.support.util.CloudSwitchHelper;
import com.amap.location.support.util.ManuUtil;
import com.amap.location.support.util.ReflectUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class SystemGnssManager implements IGnssManager {
   /**
    * Handler on the shared work looper. Locator updates are posted to it, and NMEA, navigation and
    * non-full-tracking measurement registrations deliver their callbacks through it.
    */
   private Handler handler = new Handler(LooperUtil.toLooper(LooperUtil.unwrap(AmapContext.getWorkLooper())));
   /**
    * One platform listener for the "gps" provider, kept for this manager's whole life. Its class
    * name and identity hash form the id returned by getGnssUpdatesSystemListenerId, and
    * removeGnssUpdates unregisters this same instance.
    */
   private LocationListener gpsLocationListener = new LocationListener() {
      // Elapsed realtime of the last logged fix, which limits coordinate logging to once per 10
      // seconds. Starting at 0 lets the first fix be logged.
      private long lastLogTime = 0L;

      @Override
      public void onLocationChanged(Location location) {
         // Null fixes and fixes from any provider other than "gps" are ignored.
         if(location != null && "gps".equals(location.getProvider())) {
            if(SystemClock.elapsedRealtime() - this.lastLogTime >= 10000L) {
               ALLog.i("sysgnssprd", "rec gps:" + location.getLatitude() + "," + location.getLongitude() + "," + location.getTime());
               this.lastLogTime = SystemClock.elapsedRealtime();
            }

            // Sent for every accepted gps fix before the listener check, so the event is reported
            // even when no listener is set.
            UpTunnel.reportEvent(110122, (byte[])null, 20000);
            // gpsListener is whatever requestGnssUpdates stored last. It is read on each fix, so a
            // new request redirects delivery without registering this platform listener again.
            if(SystemGnssManager.this.gpsListener != null) {
               AmapLocation amapLocation = SystemGnssManager.this.buildLocation(location);
               if(amapLocation != null) {
                  SystemGnssManager.this.gpsListener.onLocationChanged(amapLocation);
                  // The converted fix goes to the listener first, and the same object is then
                  // broadcast as signal 1.
                  IcecreamHostUtils.sendSignal(1L, new Object[]{amapLocation});
               }
            }
         }

      }

      // Provider callbacks pass straight through to the current gps listener. In onStatusChanged
      // the extras bundle is dropped because the target interface takes only provider and status.
      @Override
      public void onProviderDisabled(String provider) {
         if(SystemGnssManager.this.gpsListener != null) {
            SystemGnssManager.this.gpsListener.onProviderDisabled(provider);
         }

      }

      @Override
      public void onProviderEnabled(String provider) {
         if(SystemGnssManager.this.gpsListener != null) {
            SystemGnssManager.this.gpsListener.onProviderEnabled(provider);
         }

      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
         if(SystemGnssManager.this.gpsListener != null) {
            SystemGnssManager.this.gpsListener.onStatusChanged(provider, status);
         }

      }
   };
   private boolean filterGps;
   /**
    * Set to true by a successful requestGnssUpdates and to false by a successful
    * removeGnssUpdates. A request or removal that throws leaves it as it was; isOnGnssRequest
    * returns it.
    */
   private boolean gnssRequested = false;
   /**
    * Created in the constructor only on API 24 and above, otherwise null; the register and
    * unregister methods check for null before use.
    */
   private GnssMeasurementsEvent.Callback measurementsCallback;
   private GnssNavigationMessage.Callback navigationCallback;
   /**
    * Passive-provider counterpart of gpsLocationListener. It also keeps only fixes whose provider
    * is "gps", but forwards them to passiveListener with no logging, event report or signal
    * broadcast.
    */
   private LocationListener passiveLocationListener = new LocationListener() {
      @Override
      public void onLocationChanged(Location location) {
         if(location != null && "gps".equals(location.getProvider())) {
            if(SystemGnssManager.this.passiveListener != null) {
               AmapLocation amapLocation = SystemGnssManager.this.buildLocation(location);
               if(amapLocation != null) {
                  SystemGnssManager.this.passiveListener.onLocationChanged(amapLocation);
                  return;
               }
            }

         }
      }

      @Override
      public void onProviderDisabled(String provider) {
         if(SystemGnssManager.this.passiveListener != null) {
            SystemGnssManager.this.passiveListener.onProviderDisabled(provider);
         }

      }

      @Override
      public void onProviderEnabled(String provider) {
         if(SystemGnssManager.this.passiveListener != null) {
            SystemGnssManager.this.passiveListener.onProviderEnabled(provider);
         }

      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {
         if(SystemGnssManager.this.passiveListener != null) {
            SystemGnssManager.this.passiveListener.onStatusChanged(provider, status);
         }

      }
   };
   /**
    * passiveListener and gpsListener are replaced by their request methods. The remove methods do
    * not clear them.
    */
   private AmapLocationListener passiveListener;
   // Cloud-configured threshold in seconds; a fix whose tick time drifts at least this far is re-stamped
   private long timeAlign;
   /**
    * Cached legacy status object. Passing it back to getGpsStatus lets the platform refill the
    * same instance on each event instead of allocating a new one.
    */
   private GpsStatus gpsStatus;
   private AmapLocationListener gpsListener;
   private GpsStatus.Listener gpsStatusListener;
   private AmapNmeaListener nmeaListener;
   /**
    * Exactly one of nmeaMessageListener (API 24 and above) and nmeaListenerLegacy (below 24) is
    * created; the other stays null.
    */
   private OnNmeaMessageListener nmeaMessageListener;
   private GpsStatus.NmeaListener nmeaListenerLegacy;
   /**
    * In the same way, gnssStatusCallback exists only from API 24 and gpsStatusListener only below
    * it. Both feed the same notify methods, so the satellite listener sees one interface on every
    * version.
    */
   private GnssStatus.Callback gnssStatusCallback;
   /**
    * satelliteStatusListener, gnssMeasurementListener and gnssNavigationListener are stored by
    * their register methods even when registration then fails, and the unregister methods leave
    * them in place.
    */
   private AmapSatelliteStatusListener satelliteStatusListener;
   private AmapGnssMeasurementListener gnssMeasurementListener;
   private AmapGnssNavigationListener gnssNavigationListener;

   /**
    * The brand and isEnabled checks are tried in the order shown, and only the first match posts
    * its locator update. Because the update runs on the work handler, construction does not wait
    * for it. onListenChanged repeats the same chain.
    */
   public SystemGnssManager() {
      if(ManuUtil.isXiamo() && XiaomiDimLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               XiaomiDimLocator.update();
            }
         });
      } else if(ManuUtil.isVivo() && VivoLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               VivoLocator.update();
            }
         });
      } else if(ManuUtil.isHuawei() && HuaweiLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               HuaweiLocator.update();
            }
         });
      } else if(OtherManuLocator.isTargetDevice() && OtherManuLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               OtherManuLocator.update();
            }
         });
      }

      // The four GnssStatus events map onto the same notify methods that the legacy listener's
      // event codes use.
      if(Build.VERSION.SDK_INT >= 24) {
         this.gnssStatusCallback = new GnssStatus.Callback() {
            @Override
            public void onFirstFix(int ttffMillis) {
               SystemGnssManager.this.notifyFirstFix(ttffMillis);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
               SystemGnssManager.this.handleGnssStatus(status);
            }

            @Override
            public void onStarted() {
               SystemGnssManager.this.notifySatelliteStarted();
            }

            @Override
            public void onStopped() {
               SystemGnssManager.this.notifySatelliteStopped();
            }
         };
      } else {
         this.gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
               // The codes are the platform GpsStatus event constants: 1 started, 2 stopped, 3
               // first fix, 4 satellite status.
               if(event == 1) {
                  SystemGnssManager.this.notifySatelliteStarted();
               } else if(event == 2) {
                  SystemGnssManager.this.notifySatelliteStopped();
               } else if(event == 3) {
                  try {
                     // Status is queried again on each event. If permission is missing, the
                     // SecurityException is logged and the previously cached status, possibly
                     // null, is used instead.
                     SystemGnssManager.this.gpsStatus = SystemLocationManager.getInstance().getGpsStatus(SystemGnssManager.this.gpsStatus);
                  } catch (SecurityException e) {
                     ALLog.w("sysgnssprd", "", e);
                  }

                  if(SystemGnssManager.this.gpsStatus != null) {
                     SystemGnssManager.this.notifyFirstFix(SystemGnssManager.this.gpsStatus.getTimeToFirstFix());
                  }
               } else if(event == 4) {
                  try {
                     // Same refresh as for the first-fix event. The satellite list is then read
                     // from the refreshed or cached status.
                     SystemGnssManager.this.gpsStatus = SystemLocationManager.getInstance().getGpsStatus(SystemGnssManager.this.gpsStatus);
                  } catch (SecurityException e) {
                     ALLog.w("sysgnssprd", "", e);
                  }

                  if(SystemGnssManager.this.gpsStatus != null) {
                     SystemGnssManager.this.handleGpsSatellites(SystemGnssManager.this.gpsStatus.getSatellites());
                  }
               }

            }
         };
      }

      // Both NMEA variants call notifyNmea with the timestamp first, which hides the different
      // argument order of the two platform interfaces.
      if(Build.VERSION.SDK_INT >= 24) {
         this.nmeaMessageListener = new OnNmeaMessageListener() {
            @Override
            public void onNmeaMessage(String message, long timestamp) {
               SystemGnssManager.this.notifyNmea(timestamp, message);
            }
         };
      } else {
         this.nmeaListenerLegacy = new GpsStatus.NmeaListener() {
            @Override
            public void onNmeaReceived(long timestamp, String nmea) {
               SystemGnssManager.this.notifyNmea(timestamp, nmea);
            }
         };
      }

      // The measurement and navigation callbacks are built only on API 24 and above; on older
      // devices both fields stay null.
      if(Build.VERSION.SDK_INT >= 24) {
         this.measurementsCallback = new GnssMeasurementsEvent.Callback() {
            @Override
            public void onGnssMeasurementsReceived(GnssMeasurementsEvent event) {
               // An event is dropped unless a measurement listener is set. Measurements and clock
               // are converted once, and the same objects go to the listener and then to signal 8.
               if(event != null && SystemGnssManager.this.gnssMeasurementListener != null) {
                  List<AmapGnssMeasurement> measurements = SystemGnssManager.this.buildMeasurements(event.getMeasurements());
                  AmapGnssClock clock = SystemGnssManager.this.buildClock(event.getClock());
                  SystemGnssManager.this.gnssMeasurementListener.onGnssMeasurementsReceived(measurements, clock);
                  IcecreamHostUtils.sendSignal(8L, new Object[]{clock, measurements});
               }

            }

            @Override
            public void onStatusChanged(int status) {
               if(SystemGnssManager.this.gnssMeasurementListener != null) {
                  SystemGnssManager.this.gnssMeasurementListener.onStatusChanged(status);
               }

            }
         };
      }

      if(Build.VERSION.SDK_INT >= 24) {
         this.navigationCallback = new GnssNavigationMessage.Callback() {
            @Override
            public void onGnssNavigationMessageReceived(GnssNavigationMessage message) {
               // A message is converted only when a navigation listener is present, so with no
               // listener nothing is built.
               if(message != null && SystemGnssManager.this.gnssNavigationListener != null) {
                  SystemGnssManager.this.gnssNavigationListener.onGnssNavigationMessageReceived(SystemGnssManager.this.buildNavigation(message));
               }

            }

            @Override
            public void onStatusChanged(int status) {
               if(SystemGnssManager.this.gnssNavigationListener != null) {
                  SystemGnssManager.this.gnssNavigationListener.onStatusChanged(status);
               }

            }
         };
      }

      // Reads the re-stamping threshold from the cloud config. A missing key keeps the current
      // value 0, which turns re-stamping off in buildLocation; any exception is logged and also
      // leaves 0.
      try {
         JSONObject basicCloud = CloudSwitchHelper.getBasicCloud();
         if(basicCloud != null) {
            this.timeAlign = basicCloud.optLong("timeAlign", this.timeAlign);
         }
      } catch (Exception e) {
         ALLog.d(e);
      }

   }

   @Override
   public boolean addNmeaListener(AmapNmeaListener listener, AmapLooper looper) {
      // Needs fine location. Without it, false is returned and the previous nmeaListener is kept.
      if(!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
         ALLog.w("sysgnssprd", "addNmeaListener: no loc permission");
         return false;
      } else {
         boolean added = false;
         // The listener is stored before registration, so it stays even if registration fails. The
         // return value reports only whether the platform listener was added.
         this.nmeaListener = listener;
         if(Build.VERSION.SDK_INT >= 24) {
            if(this.nmeaMessageListener != null) {
               try {
                  added = SystemLocationManager.getInstance().addNmeaListener(this.nmeaMessageListener, this.handler);
               } catch (Exception e) {
                  ALLog.w("sysgnssprd", "", e);
               }
            }
         } else if(this.nmeaListenerLegacy != null) {
            // Below API 24 the legacy addNmeaListener is called through reflection. Its result is
            // not read, so true here means only that no exception was thrown.
            try {
               ReflectUtils.invokeMethod(SystemLocationManager.getInstance(), "addNmeaListener", new Object[]{this.nmeaListenerLegacy});
               added = true;
            } catch (Exception e) {
               ALLog.w("sysgnssprd", "", e);
            }
         }

         return added;
      }
   }

   /**
    * No measurement or satellite snapshot is kept in this class, so these queries return null or
    * 0. Data reaches callers only through the registered listeners.
    */
   @Override
   public Object[] getAmapMeasurements() {
      return null;
   }

   @Override
   public List<AmapSatellite> getAmapSatellites() {
      return null;
   }

   @Override
   public int getCn0Count(int first, int second) {
      return 0;
   }

   @Override
   public String getGnssUpdatesSystemListenerId() {
      // Built from the single gps listener on each call, so the value is the same for the life of
      // this manager. It is the anonymous class name, "@", then the identity hash in decimal.
      return this.gpsLocationListener.getClass().getName() + "@" + System.identityHashCode(this.gpsLocationListener);
   }

   @Override
   public int getGnssUpdatesSystemListenerIdentityHashCode() {
      return System.identityHashCode(this.gpsLocationListener);
   }

   @Override
   public boolean isGnssEnable() {
      // Returns false both when the provider is off and when the query throws, for example with no
      // permission.
      try {
         boolean enabled = SystemLocationManager.getInstance().isProviderEnabled("gps");
         return enabled;
      } catch (Exception e) {
         ALLog.d(e);
         return false;
      }
   }

   @Override
   public boolean isNetworkLocationBySystemEnable() {
      try {
         boolean enabled = SystemLocationManager.getInstance().isProviderEnabled("network");
         return enabled;
      } catch (Exception e) {
         ALLog.d(e);
         return false;
      }
   }

   @Override
   public boolean isOnGnssRequest() {
      return this.gnssRequested;
   }

   @Override
   public void onListenChanged() {
      // Re-runs the constructor's locator selection. The checks are evaluated again on each call,
      // so a locator whose isEnabled state has changed since construction is picked up.
      if(ManuUtil.isXiamo() && XiaomiDimLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               XiaomiDimLocator.update();
            }
         });
      } else if(ManuUtil.isVivo() && VivoLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               VivoLocator.update();
            }
         });
      } else if(ManuUtil.isHuawei() && HuaweiLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               HuaweiLocator.update();
            }
         });
      } else if(OtherManuLocator.isTargetDevice() && OtherManuLocator.isEnabled()) {
         this.handler.post(new Runnable() {
            @Override
            public void run() {
               OtherManuLocator.update();
            }
         });
      }

   }

   @Override
   public boolean registerGnssMeasurementsCallback(AmapGnssMeasurementListener listener, AmapLooper looper) {
      // Needs fine location. Without it, false is returned and the stored listener is not
      // replaced.
      if(!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
         ALLog.w("sysgnssprd", "registerGnssMeasurementsCallback: no loc permission");
         return false;
      } else {
         boolean registered = false;
         this.gnssMeasurementListener = listener;
         // Registration is attempted only when SDK_INT is above 24 and the callback exists.
         // Otherwise the listener stays stored and false is returned.
         if(Build.VERSION.SDK_INT > 24 && this.measurementsCallback != null) {
            try {
               // On API 31 and above with the cloud switch on, a request with full tracking is
               // registered on the shared executor instead of the work handler, and the outcome is
               // logged.
               if(Build.VERSION.SDK_INT >= 31 && CloudSwitchHelper.getSwitchStatus("gnss_full_tracking", false)) {
                  GnssMeasurementRequest.Builder builder = new GnssMeasurementRequest.Builder();
                  builder.setFullTracking(true);
                  registered = SystemLocationManager.getInstance().registerGnssMeasurementsCallback(builder.build(), LooperUtil.getExecutor(), this.measurementsCallback);
                  ALLog.i("sysgnssprd", "gnss_full_tracking:" + registered);
               } else {
                  registered = SystemLocationManager.getInstance().registerGnssMeasurementsCallback(this.measurementsCallback, this.handler);
               }
            } catch (Exception e) {
               ALLog.w("sysgnssprd", "", e);
            }
         }

         return registered;
      }
   }

   @Override
   public boolean registerGnssNavigationMessageCallback(AmapGnssNavigationListener listener, AmapLooper looper) {
      if(!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
         ALLog.w("sysgnssprd", "registerGnssNavigationMessageCallback: no loc permission");
         return false;
      } else {
         boolean registered = false;
         this.gnssNavigationListener = listener;
         // Same conditions as the measurement registration: SDK_INT above 24 and a callback
         // present. Delivery goes through the work handler.
         if(Build.VERSION.SDK_INT > 24 && this.navigationCallback != null) {
            try {
               registered = SystemLocationManager.getInstance().registerGnssNavigationMessageCallback(this.navigationCallback, this.handler);
            } catch (Exception e) {
               ALLog.w("sysgnssprd", "", e);
            }
         }

         return registered;
      }
   }

   @Override
   public boolean registerSatelliteStatusCallback(AmapSatelliteStatusListener listener, AmapLooper looper) {
      // Needs fine location, like the NMEA, measurement and navigation registrations.
      if(!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
         ALLog.w("sysgnssprd", "registerSatelliteStatusCallback: no loc permission");
         return false;
      } else {
         boolean registered = false;
         this.satelliteStatusListener = listener;

         try {
            if(Build.VERSION.SDK_INT >= 24) {
               if(this.gnssStatusCallback != null) {
                  // A new Handler is made on the same work looper for each registration, so status
                  // callbacks run on the same thread as the other callbacks.
                  registered = SystemLocationManager.getInstance().registerGnssStatusCallback(this.gnssStatusCallback, new Handler(LooperUtil.toLooper(LooperUtil.unwrap(AmapContext.getWorkLooper()))));
               }
            } else if(this.gpsStatusListener != null) {
               registered = SystemLocationManager.getInstance().addGpsStatusListener(this.gpsStatusListener);
            }
         } catch (Exception e) {
            ALLog.w("sysgnssprd", "", e);
         }

         return registered;
      }
   }

   @Override
   public boolean removeGnssUpdates(AmapLocationListener listener) {
      try {
         // Removes the shared gps listener whatever listener is passed. The argument supplies only
         // the min time and distance for the reported event.
         SystemLocationManager.getInstance().removeUpdates(this.gpsLocationListener);
         // With a null argument the removal has already happened when this line throws. The method
         // then returns false and gnssRequested stays true.
         String event = "system gps remove:" + listener.getMinTime() + "," + listener.getMinDistance();
         UpTunnel.reportEvent(110143, event.getBytes());
         this.gnssRequested = false;
         return true;
      } catch (Exception e) {
         ALLog.w("sysgnssprd", "system gps remove error", e);
         return false;
      }
   }

   @Override
   public boolean removeNmeaListener(AmapNmeaListener listener) {
      // Always returns true; a failed removal is only logged. The NMEA variant removed is chosen
      // by API level, mirroring addNmeaListener.
      if(Build.VERSION.SDK_INT >= 24) {
         if(this.nmeaMessageListener != null) {
            try {
               SystemLocationManager.getInstance().removeNmeaListener(this.nmeaMessageListener);
            } catch (Exception e) {
               ALLog.w("sysgnssprd", "", e);
            }
         }
      } else if(this.nmeaListenerLegacy != null) {
         try {
            ReflectUtils.invokeMethod(SystemLocationManager.getInstance(), "removeNmeaListener", new Object[]{this.nmeaListenerLegacy});
         } catch (Exception e) {
            ALLog.w("sysgnssprd", "", e);
         }
      }

      return true;
   }

   @Override
   public boolean removePassiveUpdates(AmapLocationListener listener) {
      try {
         SystemLocationManager.getInstance().removeUpdates(this.passiveLocationListener);
         // Event 110144 carries "1" when passive updates start and "2" when they stop.
         UpTunnel.reportEvent(110144, "2".getBytes());
         return true;
      } catch (Exception e) {
         ALLog.w("sysgnssprd", "", e);
         return false;
      }
   }

   @Override
   public boolean requestGnssUpdates(AmapLocationListener listener, AmapLooper looper) {
      // Either fine or coarse location is enough here, while the NMEA, measurement, navigation and
      // satellite registrations need fine.
      if(!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION") && !PermissionUtil.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
         ALLog.w("sysgnssprd", "requestGnssUpdates: no loc permission");
         return false;
      } else {
         // Stored before the platform request so that a fix arriving at once finds it. A null
         // listener makes getMinTime throw inside the try, so false is returned with gpsListener
         // now null.
         this.gpsListener = listener;

         try {
            // Fixes arrive on the caller's looper, not the work handler. Minimum time and distance
            // are taken from the listener itself.
            SystemLocationManager.getInstance().requestLocationUpdates("gps", listener.getMinTime(), (float)listener.getMinDistance(), this.gpsLocationListener, LooperUtil.toLooper(LooperUtil.unwrap(looper)));
            String event = "system gps request:" + listener.getMinTime() + "," + listener.getMinDistance();
            // The same event code 110143 is reported by removeGnssUpdates with a "remove" prefix,
            // so a request and its removal can be told apart.
            UpTunnel.reportEvent(110143, event.getBytes());
            this.gnssRequested = true;
            return true;
         } catch (Exception e) {
            ALLog.w("sysgnssprd", "system gps request error", e);
            return false;
         }
      }
   }

   @Override
   public boolean requestPassiveUpdates(AmapLocationListener listener, AmapLooper looper) {
      if(!PermissionUtil.hasPermission("android.permission.ACCESS_FINE_LOCATION") && !PermissionUtil.hasPermission("android.permission.ACCESS_COARSE_LOCATION")) {
         ALLog.w("sysgnssprd", "requestPassiveUpdates: no loc permission");
         return false;
      } else {
         this.passiveListener = listener;

         try {
            // Same pattern as requestGnssUpdates, but on the passive provider and without touching
            // gnssRequested.
            SystemLocationManager.getInstance().requestLocationUpdates("passive", listener.getMinTime(), (float)listener.getMinDistance(), this.passiveLocationListener, LooperUtil.toLooper(LooperUtil.unwrap(looper)));
            UpTunnel.reportEvent(110144, "1".getBytes());
            return true;
         } catch (Exception e) {
            ALLog.w("sysgnssprd", "", e);
            return false;
         }
      }
   }

   @Override
   public void resetGnssRequest() {
   }

   @Override
   public void setFilterGps(boolean filter) {
      this.filterGps = filter;
      ALLog.d("sysgnssprd", "filter gps:" + this.filterGps);
   }

   @Override
   public boolean unregisterGnssMeasurementsCallback(AmapGnssMeasurementListener listener) {
      // Always returns true, whether or not anything was registered and even if unregistration
      // throws.
      if(Build.VERSION.SDK_INT > 24 && this.measurementsCallback != null) {
         try {
            SystemLocationManager.getInstance().unregisterGnssMeasurementsCallback(this.measurementsCallback);
         } catch (Exception e) {
            ALLog.w("sysgnssprd", "", e);
         }
      }

      return true;
   }

   @Override
   public boolean unregisterGnssNavigationMessageCallback(AmapGnssNavigationListener listener) {
      if(Build.VERSION.SDK_INT > 24 && this.navigationCallback != null) {
         try {
            SystemLocationManager.getInstance().unregisterGnssNavigationMessageCallback(this.navigationCallback);
         } catch (Exception e) {
            ALLog.w("sysgnssprd", "", e);
         }
      }

      return true;
   }

   @Override
   public boolean unregisterSatelliteStatusCallback(AmapSatelliteStatusListener listener) {
      // Removes whichever status listener the API level created. Failures are logged and true is
      // still returned.
      try {
         if(Build.VERSION.SDK_INT >= 24) {
            if(this.gnssStatusCallback != null) {
               SystemLocationManager.getInstance().unregisterGnssStatusCallback(this.gnssStatusCallback);
            }
         } else if(this.gpsStatusListener != null) {
            SystemLocationManager.getInstance().removeGpsStatusListener(this.gpsStatusListener);
         }
      } catch (Exception e) {
         ALLog.w("sysgnssprd", "", e);
      }

      return true;
   }

   /**
    * Each notify method hands off to satelliteStatusListener, whatever
    * registerSatelliteStatusCallback stored last, and does nothing while it is null.
    */
   private void notifySatelliteStopped() {
      if(this.satelliteStatusListener != null) {
         this.satelliteStatusListener.onStopped();
      }

   }

   private AmapLocation buildLocation(Location location) {
      // Everything after construction shares one try, so if a getter throws, the fields set so far
      // are kept and the partly filled bean is still returned; this method does not return null.
      AmapLocation amapLocation = new AmapLocation("gps", 0, -999);

      try {
         amapLocation.setLatitude(location.getLatitude());
         amapLocation.setLongitude(location.getLongitude());
         amapLocation.setLocationUtcTime(location.getTime());
         if(Build.VERSION.SDK_INT >= 17) {
            // Tick time starts as the fix's own elapsed-realtime in nanoseconds.
            amapLocation.setLocationTickTime(location.getElapsedRealtimeNanos());
            // timeAlign -1 re-stamps every fix, because a whole-second difference is never
            // negative. A value of 0, or any other negative, keeps the fix's own tick time.
            if(this.timeAlign > 0L || this.timeAlign == -1L) {
               long elapsedRealtime = AmapContext.getPlatformStatus().getElapsedRealtime();
               // replace the fix's tick time with the current one when they differ by at least timeAlign seconds
               if(Math.abs(elapsedRealtime - location.getElapsedRealtimeNanos() / 1000000L) / 1000L >= this.timeAlign) {
                  // Example: now is 50,000 ms and the fix is 47,500,000,000 ns, or 47,500 ms. The
                  // difference of 2,500 ms truncates to 2 s, so timeAlign 2 sets the tick to
                  // 50,000,000,000 ns while timeAlign 3 keeps it.
                  amapLocation.setLocationTickTime(1000000L * elapsedRealtime);
               }
            }
         }

         amapLocation.setAltitude(location.getAltitude());
         amapLocation.setAccuracy(location.getAccuracy());
         // A device-specific locator's accuracy, when it reports one, replaces the platform
         // accuracy set just above.
         if(ManuUtil.isXiamo() && XiaomiDimLocator.hasAccuracy()) {
            amapLocation.setAccuracy(XiaomiDimLocator.getAccuracy());
         }

         if(ManuUtil.isVivo() && VivoLocator.hasAccuracy()) {
            amapLocation.setAccuracy(VivoLocator.getAccuracy(location.getExtras()));
         }

         amapLocation.setBearing(location.getBearing());
         amapLocation.setSpeed(location.getSpeed());
         // Bearing, speed and vertical accuracy exist only from API 26, so older fixes leave these
         // bean fields at their defaults.
         if(Build.VERSION.SDK_INT >= 26) {
            amapLocation.setBearingAccuracyDegrees(location.getBearingAccuracyDegrees());
            amapLocation.setSpeedAccuracyMetersPerSecond(location.getSpeedAccuracyMetersPerSecond());
            amapLocation.setVerticalAccuracyMeters(location.getVerticalAccuracyMeters());
         }

         Bundle extras = location.getExtras();
         if(extras != null) {
            try {
               // The satellite count defaults to 0 when absent and is narrowed to a byte, so
               // values above 127 wrap; for example 200 becomes -56.
               amapLocation.putOptAttr("satelliteCount", (byte)extras.getInt("satellites", 0));
               // Huawei/Honor report the positioning source as a bit mask
               if(ManuUtil.isHuawei() || ManuUtil.isHonor()) {
                  int sourceType = extras.getInt("SourceType", -1);
                  // -1 means the key is absent and matches no branch. Examples: 128 gives subtype
                  // 768; 2 or 6 (bit 1 set, bit 0 clear) give 770; 3 has bit 0 set and leaves the
                  // subtype unchanged.
                  if(sourceType == 128) {
                     amapLocation.setSubType(768);
                  } else if((sourceType & 2) == 2 && (sourceType & 1) != 1) {
                     amapLocation.setSubType(770);
                  }
               }
            } catch (Exception e) {
               ALLog.w("sysgnssprd", "", e);
            }
         }

         // 1 when LocationDiagnosis flags the platform fix, otherwise 0.
         amapLocation.setDiagnosisType(LocationDiagnosis.isDiagnosed(location)?1:0);
      } catch (Throwable t) {
         ALLog.w("sysgnssprd", "", t);
      }

      return amapLocation;
   }

   private void notifyFirstFix(int ttffMillis) {
      if(this.satelliteStatusListener != null) {
         this.satelliteStatusListener.onFirstFix(ttffMillis);
      }

   }

   private void notifySatelliteStarted() {
      if(this.satelliteStatusListener != null) {
         this.satelliteStatusListener.onStarted();
      }

   }

   private void notifySatelliteChanged(int usedCount, float averageCn0, List<AmapSatellite> satellites) {
      if(this.satelliteStatusListener != null) {
         // The listener is told first and then the same values are broadcast as signal 16. With no
         // listener, nothing is broadcast.
         this.satelliteStatusListener.onSatelliteChanged(usedCount, averageCn0, satellites);
         IcecreamHostUtils.sendSignal(16L, new Object[]{Integer.valueOf(usedCount), Float.valueOf(averageCn0), satellites});
      }

   }

   private void handleGnssStatus(GnssStatus status) {
      try {
         // Any exception while reading the status is logged, and then no satellite update is sent
         // for that event.
         if(Build.VERSION.SDK_INT >= 24 && status != null) {
            int satelliteCount = status.getSatelliteCount();
            List<AmapSatellite> satellites = new ArrayList<>();
            // Average C/N0 counts only satellites with a positive value. Example: 30, 0 and 40
            // give a count of 2, a sum of 70 and a mean of 35; if none is positive, the zero sum
            // is passed as the average.
            int cn0Count = 0;
            float cn0Sum = 0.0F;
            int usedCount = 0;

            for(int index = 0; index < satelliteCount; index++) {
               boolean hasCarrierFrequency;
               float carrierFrequency;
               // Carrier frequency exists only from API 26. Before that it is reported as absent
               // with 0 Hz.
               if(Build.VERSION.SDK_INT >= 26) {
                  hasCarrierFrequency = status.hasCarrierFrequencyHz(index);
                  carrierFrequency = status.getCarrierFrequencyHz(index);
               } else {
                  hasCarrierFrequency = false;
                  carrierFrequency = 0.0F;
               }

               satellites.add(new AmapSatellite(status.getConstellationType(index), status.getSvid(index), status.getCn0DbHz(index), status.usedInFix(index), status.getElevationDegrees(index), status.getAzimuthDegrees(index), status.hasEphemerisData(index), status.hasAlmanacData(index), hasCarrierFrequency, carrierFrequency));
               if(status.usedInFix(index)) {
                  ++usedCount;
               }

               if(status.getCn0DbHz(index) > 0.0F) {
                  ++cn0Count;
                  cn0Sum += status.getCn0DbHz(index);
               }
            }

            this.notifySatelliteChanged(usedCount, cn0Count != 0 ? cn0Sum / cn0Count : cn0Sum, satellites);
         }
      } catch (Exception e) {
         ALLog.w("sysgnssprd", "", e);
      }
   }

   private void handleGpsSatellites(Iterable<GpsSatellite> gpsSatellites) {
      // A null satellite list produces no notification at all, unlike an empty list, which
      // notifies with zero counts.
      if(gpsSatellites == null) {
         return;
      }

      try {
         List<AmapSatellite> satellites = new ArrayList<>();
         Iterator<GpsSatellite> iterator = gpsSatellites.iterator();
         float snrSum = 0.0F;
         int usedCount = 0;
         int snrCount = 0;

         // The loop ends only when hasNext is false; that step finishes the mean and notifies.
         // Example: SNRs 20, 0 and 30 give snrCount 2 and an average of 25.
         while(true) {
            if(!iterator.hasNext()) {
               if(snrCount != 0) {
                  snrSum /= (float)snrCount;
               }

               this.notifySatelliteChanged(usedCount, snrSum, satellites);
               return;
            }

            GpsSatellite satellite = iterator.next();
            float nextSnrSum;
            int nextSnrCount;
            if(satellite != null) {
               // Legacy satellites are tagged constellation 0 with no carrier frequency, and SNR
               // is stored in the slot that C/N0 fills on newer APIs.
               satellites.add(new AmapSatellite(0, satellite.getPrn(), satellite.getSnr(), satellite.usedInFix(), satellite.getElevation(), satellite.getAzimuth(), satellite.hasEphemeris(), satellite.hasAlmanac(), false, 0.0F));
               if(satellite.usedInFix()) {
                  ++usedCount;
               }

               // The running sum and count are updated through temporaries and written back at the
               // end of every pass, including passes over null entries, which add nothing.
               nextSnrSum = snrSum;
               nextSnrCount = snrCount;
               if(satellite.getSnr() > 0.0F) {
                  nextSnrCount = snrCount + 1;
                  nextSnrSum = snrSum + satellite.getSnr();
               }
            } else {
               nextSnrSum = snrSum;
               nextSnrCount = snrCount;
            }

            snrCount = nextSnrCount;
            snrSum = nextSnrSum;
         }
      } catch (Exception e) {
         ALLog.w("sysgnssprd", "", e);
      }
   }

   private void notifyNmea(long timestamp, String nmea) {
      // Sentences are dropped while no NMEA listener is set. removeNmeaListener does not clear the
      // field.
      if(this.nmeaListener != null) {
         this.nmeaListener.onNmeaReceived(timestamp, nmea);
      }

   }

   private List<AmapGnssMeasurement> buildMeasurements(Collection<GnssMeasurement> gnssMeasurements) {
      // Returns a list in the collection's iteration order; it is empty for null input or below
      // API 24.
      List<AmapGnssMeasurement> measurements = new ArrayList<>();

      try {
         if(Build.VERSION.SDK_INT >= 24 && gnssMeasurements != null) {
            // The loop shares one try, so an exception keeps the measurements already added and
            // drops the rest of the batch.
            for(GnssMeasurement measurement : gnssMeasurements) {
               AmapGnssMeasurement amapMeasurement = new AmapGnssMeasurement();
               amapMeasurement.describeContents = measurement.describeContents();
               // Values equal to Double.MIN_VALUE are skipped and left at the bean's default.
               // Optional values below are copied only when present and not NaN, and each sets its
               // own flag bit alongside.
               if(measurement.getAccumulatedDeltaRangeMeters() != Double.MIN_VALUE) {
                  amapMeasurement.accumulatedDeltaRangeMeters = measurement.getAccumulatedDeltaRangeMeters();
               }

               amapMeasurement.accumulatedDeltaRangeState = measurement.getAccumulatedDeltaRangeState();
               if(measurement.getAccumulatedDeltaRangeUncertaintyMeters() != Double.MIN_VALUE) {
                  amapMeasurement.accumulatedDeltaRangeUncertaintyMeters = measurement.getAccumulatedDeltaRangeUncertaintyMeters();
               }

               if(Build.VERSION.SDK_INT >= 26 && measurement.hasAutomaticGainControlLevelDb() && !Double.isNaN(measurement.getAutomaticGainControlLevelDb())) {
                  amapMeasurement.setFlag(8192);
                  amapMeasurement.automaticGainControlLevelDb = measurement.getAutomaticGainControlLevelDb();
               }

               if(measurement.hasCarrierFrequencyHz() && !Float.isNaN(measurement.getCarrierFrequencyHz())) {
                  amapMeasurement.setFlag(512);
                  amapMeasurement.carrierFrequencyHz = measurement.getCarrierFrequencyHz();
               }

               if(measurement.hasCarrierCycles() && measurement.getCarrierCycles() != Long.MIN_VALUE) {
                  amapMeasurement.setFlag(1024);
                  amapMeasurement.carrierCycles = measurement.getCarrierCycles();
               }

               if(measurement.hasCarrierPhase() && !Double.isNaN(measurement.getCarrierPhase())) {
                  amapMeasurement.setFlag(2048);
                  amapMeasurement.carrierPhase = measurement.getCarrierPhase();
               }

               if(measurement.hasCarrierPhaseUncertainty() && !Double.isNaN(measurement.getCarrierPhaseUncertainty())) {
                  amapMeasurement.setFlag(4096);
                  amapMeasurement.carrierPhaseUncertainty = measurement.getCarrierPhaseUncertainty();
               }

               if(measurement.getCn0DbHz() != Double.MIN_VALUE) {
                  amapMeasurement.cn0DbHz = measurement.getCn0DbHz();
               }

               if(Build.VERSION.SDK_INT >= 29 && measurement.hasCodeType()) {
                  amapMeasurement.setFlag(16384);
                  // A code type of "UNKNOWN" is stored as "0"; any other string is copied as it
                  // is.
                  if("UNKNOWN".equals(measurement.getCodeType())) {
                     amapMeasurement.codeType = "0";
                  } else {
                     amapMeasurement.codeType = measurement.getCodeType();
                  }
               }

               amapMeasurement.constellationType = measurement.getConstellationType();
               amapMeasurement.multipathIndicator = measurement.getMultipathIndicator();
               if(measurement.getPseudorangeRateMetersPerSecond() != Double.MIN_VALUE) {
                  amapMeasurement.pseudorangeRateMetersPerSecond = measurement.getPseudorangeRateMetersPerSecond();
               }

               if(measurement.getPseudorangeRateUncertaintyMetersPerSecond() != Double.MIN_VALUE) {
                  amapMeasurement.pseudorangeRateUncertaintyMetersPerSecond = measurement.getPseudorangeRateUncertaintyMetersPerSecond();
               }

               // Received SV time, its uncertainty, state, svid and time offset are copied without
               // any presence check.
               amapMeasurement.receivedSvTimeNanos = measurement.getReceivedSvTimeNanos();
               amapMeasurement.receivedSvTimeUncertaintyNanos = measurement.getReceivedSvTimeUncertaintyNanos();
               if(measurement.hasSnrInDb() && !Double.isNaN(measurement.getSnrInDb())) {
                  amapMeasurement.setFlag(1);
                  amapMeasurement.snrInDb = measurement.getSnrInDb();
               }

               amapMeasurement.state = measurement.getState();
               amapMeasurement.svid = measurement.getSvid();
               amapMeasurement.timeOffsetNanos = measurement.getTimeOffsetNanos();
               measurements.add(amapMeasurement);
            }
         }
      } catch (Throwable t) {
         ALLog.w("sysgnssprd", "", t);
      }

      return measurements;
   }

   private AmapGnssClock buildClock(GnssClock clock) {
      // Follows the same pattern as buildMeasurements. A null clock, or an API below 24, returns
      // an empty bean rather than null.
      AmapGnssClock amapClock = new AmapGnssClock();

      try {
         if(Build.VERSION.SDK_INT >= 24 && clock != null) {
            amapClock.describeContents = clock.describeContents();
            if(clock.hasBiasNanos() && !Double.isNaN(clock.getBiasNanos())) {
               amapClock.setFlag(8);
               amapClock.biasNanos = clock.getBiasNanos();
            }

            if(clock.hasBiasUncertaintyNanos() && !Double.isNaN(clock.getBiasUncertaintyNanos())) {
               amapClock.setFlag(16);
               amapClock.biasUncertaintyNanos = clock.getBiasUncertaintyNanos();
            }

            if(clock.hasDriftNanosPerSecond() && !Double.isNaN(clock.getDriftNanosPerSecond())) {
               amapClock.setFlag(32);
               amapClock.driftNanosPerSecond = clock.getDriftNanosPerSecond();
            }

            if(clock.hasDriftUncertaintyNanosPerSecond() && !Double.isNaN(clock.getDriftUncertaintyNanosPerSecond())) {
               amapClock.setFlag(64);
               amapClock.driftUncertaintyNanosPerSecond = clock.getDriftUncertaintyNanosPerSecond();
            }

            if(Build.VERSION.SDK_INT >= 29 && clock.hasElapsedRealtimeUncertaintyNanos() && !Double.isNaN(clock.getElapsedRealtimeUncertaintyNanos())) {
               amapClock.setFlag(256);
               amapClock.elapsedRealtimeUncertaintyNanos = clock.getElapsedRealtimeUncertaintyNanos();
            }

            // This value is a long, so it has no NaN check; only the has-method and the API 29
            // check guard it.
            if(Build.VERSION.SDK_INT >= 29 && clock.hasElapsedRealtimeNanos()) {
               amapClock.setFlag(128);
               amapClock.elapsedRealtimeNanos = clock.getElapsedRealtimeNanos();
            }

            // Long.MIN_VALUE for full bias and Integer.MIN_VALUE for leap second are treated as
            // absent.
            if(clock.hasFullBiasNanos() && clock.getFullBiasNanos() != Long.MIN_VALUE) {
               amapClock.setFlag(4);
               amapClock.fullBiasNanos = clock.getFullBiasNanos();
            }

            amapClock.hardwareClockDiscontinuityCount = clock.getHardwareClockDiscontinuityCount();
            if(clock.hasLeapSecond() && clock.getLeapSecond() != Integer.MIN_VALUE) {
               amapClock.setFlag(1);
               amapClock.leapSecond = clock.getLeapSecond();
            }

            // timeNanos and the discontinuity count are always copied because they have no
            // has-method here.
            amapClock.timeNanos = clock.getTimeNanos();
            if(clock.hasTimeUncertaintyNanos() && !Double.isNaN(clock.getTimeUncertaintyNanos())) {
               amapClock.setFlag(2);
               amapClock.timeUncertaintyNanos = clock.getTimeUncertaintyNanos();
            }
         }
      } catch (Throwable t) {
         ALLog.w("sysgnssprd", "", t);
      }

      return amapClock;
   }

   private AmapGnssNavigation buildNavigation(GnssNavigationMessage message) {
      // Fields are assigned directly from the platform getters, with data taken from getData as
      // returned. Null input, or an API below 24, gives an empty bean that is never null.
      AmapGnssNavigation navigation = new AmapGnssNavigation();

      try {
         if(Build.VERSION.SDK_INT >= 24 && message != null) {
            navigation.data = message.getData();
            navigation.messageId = message.getMessageId();
            navigation.status = message.getStatus();
            navigation.submessageId = message.getSubmessageId();
            navigation.svid = message.getSvid();
            navigation.type = message.getType();
         }
      } catch (Throwable t) {
         ALLog.w("sysgnssprd", "", t);
      }

      return navigation;
   }
}
