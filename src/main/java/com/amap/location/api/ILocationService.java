/*
 * Declares the operations a location service offers the rest of the program: lifecycle calls,
 * start and stop pairs for main and lane location, listener registration with matching removal
 * methods, one-shot, passive and continuous location requests, Wi-Fi and cell signal requests, and
 * queries for the latest fixes, satellites, heading, system location mode and geometry between
 * coordinates. Only signatures are defined here, so call order, threading and units are set by the
 * implementation.
 */
package com.amap.location.api;

import com.amap.location.api.define.VALocationResult;
import com.amap.location.api.listener.IGnssSatelliteListener;
import com.amap.location.api.listener.INetworkLocationListener;
import com.amap.location.api.listener.ISignalListener;
import com.amap.location.api.listener.IVALocationDiscernListener;
import com.amap.location.api.listener.LocationRequestListener;
import com.amap.location.api.listener.LocationRequestOnceListener;
import com.amap.location.api.listener.LocationRequestPassiveListener;
import com.amap.location.type.gnss.Satellite;
import com.amap.location.type.location.Location;

import java.util.List;

public interface ILocationService {
   void init();

   void notifySceneChanged(int scene, boolean active);

   void vAppAsyncExecute();

   void vAppCreate();

   void startLaneLocation();

   void requestLocationPassive(LocationRequestPassiveListener listener);

   long requestCallBackPos(int type);

   /**
    * Registration and removal pair up by parameter type: LocationRequestListener with
    * requestLocationUpdates, LocationRequestPassiveListener with addOriginalLocationObserver and
    * removeOriginalLocationObserver, and INetworkLocationListener and IGnssSatelliteListener each
    * with their own remove or unregister method.
    */
   void removeLocationObserver(LocationRequestListener listener);

   void stopLaneLocation();

   void pageChanged(Object page);

   void setFeedbackInfo(String info);

   void addOriginalLocationObserver(LocationRequestPassiveListener listener);

   void notifyForegroundServiceByNavi(boolean started);

   boolean isGnssLocating();

   boolean isLocating();

   Location getLatestLocation();

   /**
    * requestWifi and requestCell have the same shape: a force flag, a timeout and an
    * ISignalListener, returning a boolean.
    */
   boolean requestWifi(boolean force, long timeout, ISignalListener listener);

   void setOutterUse(String key, boolean used);

   void requestLocationOnce(LocationRequestOnceListener listener, int timeout);

   void enableUseSystemSignal(boolean enable);

   void removeOriginalLocationObserver(LocationRequestPassiveListener listener);

   boolean appCanLocation();

   void stopMainLocation(String tag);

   /**
    * startMainLocation takes a tag and an interval, while stopMainLocation takes only the tag.
    */
   void startMainLocation(String tag, int interval);

   VALocationResult requestVALocationDiscern(IVALocationDiscernListener listener);

   void notifyMagnetometerInterfere();

   void registerSatelliteStatusCallback(IGnssSatelliteListener listener);

   void unregisterSatelliteStatusCallback(IGnssSatelliteListener listener);

   /**
    * getDistance and getBearing take two latitude-longitude pairs in the same order, and the
    * interface does not fix their units.
    */
   public double getDistance(double latitude1, double longitude1, double latitude2, double longitude2);

   List<Satellite> getSatelliteList();

   List<Location> getLatestGnssLocationList();

   boolean isGnssOn();

   public double getBearing(double latitude1, double longitude1, double latitude2, double longitude2);

   Location getLatestLocation(int outdoorCache);

   String getHistoryTrace();

   double[] getOffsetLatlng(double latitude, double longitude);

   int getSystemLocationMode();

   boolean requestNetWorkLocationUpdates(INetworkLocationListener listener, int locationType, boolean serial);

   void removeNetWorkLocationUpdates(INetworkLocationListener listener);

   void requestLocationUpdates(LocationRequestListener listener);

   boolean requestCell(boolean force, long timeout, ISignalListener listener);

   void destroy();

   void fakeNetworkLocation(boolean enable);

   float getCurrentDeviceHeading();

   int getFixSatelliteCount();

   String getHistoryPointsFromLocEngine();

   Location getLatestOriginalLocation();

   int getSystemHighLocationMode();

   String getVersion();

   boolean isAirPressureAvailable();

   boolean isLocationDim();

   void notifyFeedback(long time);

   void notifyPermissionChanged();

   void fakeRtkLocation(boolean enable);

   boolean isLocationOn();
}
