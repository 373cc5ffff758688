/*
 * Carries the parameters of a push token request and lets them be passed as a Parcelable.
 * writeToParcel and the Parcel constructor must write and read the six fields in the same order:
 * appName, orderId, sdkType, userType, userId, driverId. Adding a field means changing both at the
 * same position.
 */
package com.amap.sctx.request.push;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @brief Apush Token请求参数
 */

public class PushTokenInfo implements Cloneable, Parcelable {

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<PushTokenInfo> CREATOR = new Creator<PushTokenInfo>() {

        @Override
        public PushTokenInfo createFromParcel(Parcel source) {
            return new PushTokenInfo(source);
        }

        @Override
        public PushTokenInfo[] newArray(int size) {
            return new PushTokenInfo[size];
        }
    };

    /**
     * 第三方app的name,原样传递
     */
    private String appName;
    /**
     * 第三方端上的订单号
     */
    private String orderId;

    /**
     * SDK类型
     */
    private String sdkType = "Android";

    /**
     * 第三方端上的用户类型
     */
    private int userType;

    /**
     * 用户ID
     */
    private String userId;

    /**
     * 司机ID
     */
    private String driverId;

    public String getAppName() {
        return appName;
    }

    public String getDriverId() {
        return driverId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSdkType() {
        return sdkType;
    }

    public String getUserId() {
        return userId;
    }

    public int getUserType() {
        return userType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appName);
        dest.writeString(orderId);
        dest.writeString(sdkType);
        dest.writeInt(userType);
        dest.writeString(userId);
        dest.writeString(driverId);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setDriverId(String driverId) {
        this.driverId = driverId;
    }

    public PushTokenInfo() {

    }

    public PushTokenInfo(Parcel source) {
        appName = source.readString();
        orderId = source.readString();
        // The "Android" default of sdkType is replaced by whatever string was written, including
        // null.
        sdkType = source.readString();
        userType = source.readInt();
        userId = source.readString();
        driverId = source.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and an int are written, with no file descriptors.
        return 0;
    }

}
