/*
 * Mutable holder of the driver's upload state used by UploadPositionManager: the latest raw
 * location, the upload interval, the time of the last upload and the permission flags. There is no
 * synchronization, so readers and writers share these fields directly.
 */
package com.amap.sctx.driver.location;

import com.amap.sctx.location.LocationData;

/**
 * @Description: 司机状态类
 */
public class DriverStatus {

    private LocationData locationInfo = null;

    /**
     * In milliseconds. uploadDriverLocation compares it with lastUploadTime to throttle uploads.
     */
    private int uploadInterval = 5 * 1000;
    /**
     * Public and written directly by UploadPositionManager.uploadDriverLocation each time an
     * upload is queued; 0 lets the first upload through.
     */
    public long lastUploadTime = 0;

    /**
     * Checked only when the car is not empty, before an upload.
     */
    private boolean clientAllowed = true;//客户端是否允许上传
    private boolean onlineFlag = true;
    /**
     * Checked only when the car is empty; starts as true even when no cloud config was cached.
     */
    private boolean cloudAllowed = true;//云控是否允许上传
    private boolean emptyCarUploadAllowed;

    /**
     * 返回位置信息
     * @return
     */
    public LocationData getLocationInfo() {
        return locationInfo;
    }

    /**
     * 设置在线状态
     * @param onlineFlag
     */
    public void setOnlineFlag(boolean onlineFlag) {
        this.onlineFlag = onlineFlag;
    }

    /**
     * 是否允许上传
     * @param clientAllowed
     */
    public void setClientAllowed(boolean clientAllowed) {
        this.clientAllowed = clientAllowed;
    }

    public boolean isOnlineFlag() {
        return onlineFlag;
    }

    /**
     * 是否允许空车上传
     * @return
     */
    public boolean isEmptyCarUploadAllowed() {
        return emptyCarUploadAllowed;
    }
    public boolean isClientAllowed() {
        return clientAllowed;
    }

    public void setLocationInfo(LocationData locationInfo) {
        this.locationInfo = locationInfo;
    }

    public int getUploadInterval() {
        return uploadInterval;
    }

    public boolean isCloudAllowed() {
        return cloudAllowed;
    }


    /**
     * 设置是否允许空车上传
     * @param emptyCarUploadAllowed
     */
    public void setEmptyCarUploadAllowed(boolean emptyCarUploadAllowed) {
        this.emptyCarUploadAllowed = emptyCarUploadAllowed;
    }

    /**
     * 设置上传配置信息
     * @param uploadInterval
     * @param cloudAllowed
     */
    public void setUploadConfig(int uploadInterval,boolean cloudAllowed) {
        // Sets the interval and the cloud flag together, so restoring the cloud values resets both
        // at once.
        this.uploadInterval = uploadInterval;
        this.cloudAllowed = cloudAllowed;
    }
}
