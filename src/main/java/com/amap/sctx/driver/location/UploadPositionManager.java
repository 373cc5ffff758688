/*
 * A single shared instance receives location fixes from LocationManager and stores each fix as the
 * latest LocationData in DriverStatus. Valid fixes are forwarded to registered listeners. A fix
 * whose accuracy is below 50 updates the shared driver RouteState and queues a position upload on
 * TaskExecutor, throttled by the DriverStatus interval. Empty-car mode decides which flags allow
 * an upload: adding a listener switches the car to occupied, and removing one switches it back.
 * The interval starts from cached cloud config, onUploadRateChanged can shorten it for a while,
 * and a main-looper Handler message restores the cloud values afterwards.
 */
package com.amap.sctx.driver.location;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXConfig;
import com.amap.sctx.alclog.util.ALCLogUtils;
import com.amap.sctx.cloudconfig.CloudConfigManager;
import com.amap.sctx.cloudconfig.bean.UploadPositionCloudConfig;
import com.amap.sctx.core.routeinfo.RouteState;
import com.amap.sctx.core.routeinfo.RouteStateCache;
import com.amap.sctx.driver.net.DriverNetManager;
import com.amap.sctx.driver.status.DriverStatusManager;
import com.amap.sctx.location.LocationData;
import com.amap.sctx.location.LocationManager;
import com.amap.sctx.log.LocationLog;
import com.amap.sctx.log.OrderLogInfo;
import com.amap.sctx.utils.TaskExecutor;
import com.cynetia.log.SLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:上传点位管理类
 */
public class UploadPositionManager {

    /**
     * The cloud value that the restore message writes back into DriverStatus.
     */
    private boolean cloudAllowEmptyCarUpload = false;//云控是否允许空车上传
    /**
     * Set only from cached cloud config; it gates uploads in empty-car mode.
     */
    private boolean clientAllowEmptyCarUpload = false;//端侧是否允许空车上传
    /**
     * Baseline cloud interval in milliseconds, which a temporary rate change falls back to.
     */
    private int uploadInterval = 5 * 1000;//上传频率
    /**
     * A plain list with no locking; onLocationReceived iterates it for every valid fix.
     */
    private final List<LocationManager.LocationCallback> listeners = new ArrayList<>();
    private LocationManager locationClient;
    /**
     * Throttles only the location error logging, at 5200 ms; upload throttling uses
     * driverStatus.lastUploadTime instead.
     */
    private long lastUploadTime = 0;
    private DriverStatus driverStatus;//司机状态
    /**
     * Starts in empty-car mode until a listener is added.
     */
    private boolean isEmptyCar = true;

    private static final int MSG_RATE_CHANGE_TIMEOUT_CODE = 4100;
    private final Handler handler;

    private UploadPositionManager() {
        driverStatus = new DriverStatus();

        // Bound to the main looper, so the restore runs on the main thread whatever thread
        // scheduled it.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == MSG_RATE_CHANGE_TIMEOUT_CODE) {
                    SLog.i("uploadPosition", "rateChangeTimeout", "mUploadInterval : " + driverStatus.getUploadInterval() + " | cloudInterval : " + uploadInterval);
                    // Overwrites any temporary rate with the cloud interval and flag.
                    driverStatus.setUploadConfig(uploadInterval, cloudAllowEmptyCarUpload);
                }
            }
        };

        //1.从本地获取上次的配置
        UploadPositionCloudConfig cloudConfig = (UploadPositionCloudConfig) CloudConfigManager.getInstance().getCloudConfig("SCTXDriverCarEmptyUploadConfig");
        // The cached frequency is in seconds; for example, 3 becomes 3000 ms. Without a cached
        // config the interval stays at 5000 and both empty-car flags stay false, so empty-car
        // fixes are never uploaded.
        if(cloudConfig != null){
            uploadInterval = cloudConfig.getUploadFrequency() * 1000;
            clientAllowEmptyCarUpload = cloudConfig.isClientUploadEnable();
            cloudAllowEmptyCarUpload = cloudConfig.isUploadEnable();
            driverStatus.setUploadConfig(uploadInterval,cloudAllowEmptyCarUpload);
            SLog.i("sctxCloudConfig", "SCTXDriverCarEmptyUploadConfig", "cacheConfig","clientAllowEmptyCarUpload : " + clientAllowEmptyCarUpload + " | cloudAllowEmptyCarUpload : " + cloudAllowEmptyCarUpload + " | interval : " + uploadInterval);
        }
    }


    /**
     * The instance is created the first time getInstance touches this holder class.
     */
    public static class SingletonHolder{
        private static final UploadPositionManager instance = new UploadPositionManager();

        public static UploadPositionManager getInstance(){
            return instance;
        }

    }

    public static UploadPositionManager getInstance(){
        return SingletonHolder.getInstance();
    }


    private void onLocationReceived(AMapLocation location){

        // Runs before the null check, so a null fix also clears the stored location.
        recordOriginLocation(location);

        if(location == null){
            return;
        }
        // At most one error log per 5200 ms. The timestamp moves forward even for fixes without an
        // error.
        if(System.currentTimeMillis() - lastUploadTime > 5200){
            lastUploadTime = System.currentTimeMillis();


            LocationLog locationLog = new LocationLog(location);
            new OrderLogInfo(DriverStatusManager.getStatusTag(),"",0);
            if(location.getErrorCode() != 0){
                SLog.w("uploadPosition", "locationError", "locationErrorCode", locationLog.toJson().toString());
            }

        }

        // Error fixes and fixes with an exact 0 latitude or longitude reach neither the listeners
        // nor the upload.
        if(location.getErrorCode() != 0){
            return;
        }
        if (location.getLatitude() == 0 || location.getLongitude() == 0) {
            return;
        }
        if(listeners.size() > 0){
            for (LocationManager.LocationCallback listener : listeners) {
                listener.onLocationChanged(location);
            }
        }
        // An empty car needs both the client and the cloud empty-car flags. An occupied car needs
        // the online flag and the client flag. Both cases also need accuracy below 50.
        if(isEmptyCar){
            if(clientAllowEmptyCarUpload && driverStatus.isCloudAllowed()){
                float bearing = location.getBearing();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (location.getAccuracy() < 50) {
                    uploadDriverLocation(bearing, latLng);
                }
            }
            
        }
        else{
            if(driverStatus.isOnlineFlag()){
                float bearing = location.getBearing();
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                if (location.getAccuracy() < 50 && driverStatus.isClientAllowed()) {
                    uploadDriverLocation(bearing, latLng);
                }
            }
        }

    }


    /**
     * 设置在线
     * @param online
     */
    public void setDriverOnline(boolean online){
        if(driverStatus!=null){
            driverStatus.setOnlineFlag(online);
        }
    }

    /**
     * 允许离线上传
     * @param isAllow
     */
    public void setDriverEmptyCarAllowed(boolean isAllow){
        // Sets DriverStatus.clientAllowed, which uploads check only when the car is occupied and
        // which isDriverStatusReady reports.
        if(driverStatus!=null){
            driverStatus.setClientAllowed(isAllow);
        }
    }

    /**
     * 允许空车上传
     * @param isEmptyCar
     */
    public void setDriverIsEmpty(boolean isEmptyCar){
        if(driverStatus!=null){
            // Stores the DriverStatus empty-car flag, which isEmptyCarUploadAllowed reports.
            driverStatus.setEmptyCarUploadAllowed(isEmptyCar);
        }
    }

    /**
     * 空车上传是否开启  true 开启
     * @return
     */
    public boolean isEmptyCarUploadAllowed() {
        return driverStatus != null && driverStatus.isEmptyCarUploadAllowed();
    }

    /**
     * 司机状态是否就绪
     * @return
     */
    public boolean isDriverStatusReady(){
        return driverStatus != null && driverStatus.isClientAllowed();
    }

    /**
     * 添加监听
     * @param listener
     */
    public void addLocationListener(LocationManager.LocationCallback listener){
        // Marks the car occupied even if this listener was already registered.
        setIsEmptyCar(false);//设置非空车
        if(listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }
    public void removeLocationListener(LocationManager.LocationCallback listener){
        listeners.remove(listener);
        // Any removal switches back to empty-car mode, however many listeners remain.
        setIsEmptyCar(true);//设置空车
    }

    private void setIsEmptyCar(boolean isEmptyCar){
        this.isEmptyCar = isEmptyCar;
        SLog.i("uploadPosition", "setIsEmptyCar", "emptyCar : "+isEmptyCar);
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        if (locationClient != null) {
            // Removes the same locationListener instance that startLocation added; does nothing if
            // startLocation never ran.
            locationClient.removeListener(locationListener);
            locationClient.stopLocation();
            SLog.i("sctxLocation", "stopLocation", "");
        }
    }

    /**
     * 开始定位
     */
    public void startLocation() {
        locationClient = LocationManager.getInstance(SCTXConfig.getApplicationContext());
        if (locationClient != null) {
            locationClient.addListener(locationListener);
            locationClient.startLocation();
            SLog.i("sctxLocation", "startLocation", "");
        }
    }

    //--start--获取原始信息管理点位信息
    /**
     * 返回点位信息
     * @return
     */
    public LocationData getLocationInfo(){
        return driverStatus != null ? driverStatus.getLocationInfo() : null;
    }

    /**
     * 接收原始定位点
     * @param location
     */
    private void recordOriginLocation(AMapLocation location){
        // A null fix clears the stored location, so getLocationInfo returns null until the next
        // non-null fix.
        if(driverStatus == null){
            return;
        }
        try {
            if (location != null){
                LocationData point = new LocationData();
                point.setSpeed(location.getSpeed());
                point.setAltitude(location.getAltitude());
                point.setBearing(location.getBearing());
                point.setLatitude(location.getLatitude());
                point.setLongitude(location.getLongitude());
                point.setLocationType(location.getLocationType());
                point.setAccuracy(location.getAccuracy());
                point.setTime(location.getTime());
                driverStatus.setLocationInfo(point);
            }
            else{
                driverStatus.setLocationInfo(null);
            }
        } catch (Throwable e) {
            SLog.e("uploadPosition", "locationError", "originLocationError", "获取原始点位信息异常！");
        }
    }
    //--end--获取原始信息管理点位信息

    /**
     * 上传司机点位信息
     * @param bearing
     * @param latLng
     */
    public void uploadDriverLocation(float bearing, LatLng latLng) {
        try {
            if(latLng.latitude == 0 || latLng.longitude == 0){
                return;
            }
            if (driverStatus == null) {
                return;
            }

            RouteState driverState = RouteStateCache.getDriverState();

            long currTime = System.currentTimeMillis();
            int interval = driverStatus.getUploadInterval();
            // Throttles uploads by the current interval. For example, with an interval of 5000 and
            // a last upload at 10000, a fix at 14000 is skipped and one at 15000 is uploaded.
            if (currTime - driverStatus.lastUploadTime >= interval) {
                // The shared RouteState gets the new position before the upload task is queued.
                driverState.setBearing(bearing);
                driverState.setPosition(latLng);
                TaskExecutor.getInstance().execute(UploadPositionManager::flushNetworkLog);
                // Stamped when the task is queued, not when it completes, so a failed upload still
                // holds off the next one for a full interval.
                driverStatus.lastUploadTime = System.currentTimeMillis();
            }
        } catch (Throwable t) {
            SLog.e("uploadPosition", "locationError", "uploadDriverLocationError", "基础定位SDK回调 上报司机位置异常 : " + ALCLogUtils.getExceptionMessage(t));
        }
    }
    /**
     * 收到变频信息
     */
    public void onUploadRateChanged(LocationPoint rate) {
        if(rate == null){
            return;
        }
        // Type 0 restores the cloud settings at once through the handler. Type 1 applies a
        // temporary interval, clamped between 1000 ms and the current interval, and schedules the
        // restore after durationSeconds. Any other type is only logged. For example, with a
        // current interval of 5000, a rate of 2 s for 60 s gives 2000 ms until the restore fires
        // 60000 ms later.
        SLog.i("uploadPosition", "rateChange", rate.getChangeType() == 0 ? "down" : "up", "mUploadInterval : " + driverStatus.getUploadInterval() + " | rate : " + rate);
        int uploadInterval = rate.getIntervalSeconds() * 1000;
        if(rate.getChangeType() == 0){
            // Clears any pending restore first, so only the latest one stays queued.
            handler.removeMessages(MSG_RATE_CHANGE_TIMEOUT_CODE);
            handler.sendEmptyMessage(MSG_RATE_CHANGE_TIMEOUT_CODE);
        }
        else if(rate.getChangeType() == 1){
            if(uploadInterval < 1000){
                uploadInterval = 1000;
            }
            // Compares against the current interval, which may already be a shortened one, so
            // back-to-back type-1 changes can only keep the interval the same or shorten it.
            if(uploadInterval > driverStatus.getUploadInterval()){
                uploadInterval = driverStatus.getUploadInterval();
            }
            // Forces the cloud flag to true for the whole temporary period.
            driverStatus.setUploadConfig(uploadInterval,true);
            handler.removeMessages(MSG_RATE_CHANGE_TIMEOUT_CODE);
            handler.sendEmptyMessageDelayed(MSG_RATE_CHANGE_TIMEOUT_CODE, rate.getDurationSeconds() * 1000L);
        }
    }


    /**
     * Held as a single instance so that startLocation and stopLocation add and remove the same
     * callback.
     */
    private final LocationManager.LocationCallback locationListener = location -> onLocationReceived(location);
    
    private static void flushNetworkLog() {
        // Runs on a TaskExecutor thread, off the location callback thread.
        DriverNetManager.getManager().uploadDriverPositionOnly();
    }
}
