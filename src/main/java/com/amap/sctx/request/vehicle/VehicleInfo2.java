/*
 * Carries one vehicle's reported status (identity, position, state, battery, motion, mileage,
 * seating and current order) as public fields. It travels between components as a Parcelable.
 * VehicleUploadRequest reads these fields directly to build the JSON upload body. The default
 * constructor leaves every field at its Java default, so callers fill the fields one by one.
 */
package com.amap.sctx.request.vehicle;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class VehicleInfo2 implements Parcelable {
    public String vehicleId;
    public LatLng location;
    // 车牌号
    public String plateNumber;
    // 服务状态
    public int state;
    // 定位时间戳
    public long timestamp;
    // 车辆电量
    public int battery;
    // 定位精度
    public float accuracy;
    // 速度
    public float speed;
    // 方向角
    public float direction;
    // 里程数
    public int mileage;
    // 车辆类型
    public int vehicleType;
    // 座位数
    public int seats;
    // 车辆订单
    public String orderId;
    public static final Creator<VehicleInfo2> CREATOR =
            new Creator<VehicleInfo2>() {

                @Override
                public VehicleInfo2 createFromParcel(Parcel in) {
                    return new VehicleInfo2(in);
                }

                @Override
                public VehicleInfo2[] newArray(int size) {
                    return new VehicleInfo2[size];
                }

            };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel data has no field names, so this write order must match the read order in the
        // Parcel constructor exactly. Moving or adding a field on one side only would shift every
        // later value.
        dest.writeString(vehicleId);
        // Location is nested as a Parcelable and may be null here. The JSON builder in
        // VehicleUploadRequest, however, dereferences it.
        dest.writeParcelable(location, flags);
        dest.writeString(plateNumber);
        dest.writeInt(state);
        dest.writeLong(timestamp);
        dest.writeInt(battery);
        dest.writeFloat(accuracy);
        dest.writeFloat(speed);
        dest.writeFloat(direction);
        dest.writeInt(mileage);
        dest.writeInt(vehicleType);
        dest.writeInt(seats);
        dest.writeString(orderId);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them: strings, the nested LatLng, then
     * the primitives.
     */
    public VehicleInfo2(Parcel in) {
        this.vehicleId = in.readString();
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        this.plateNumber = in.readString();
        this.state = in.readInt();
        this.timestamp = in.readLong();
        this.battery = in.readInt();
        this.accuracy = in.readFloat();
        this.speed = in.readFloat();
        this.direction = in.readFloat();
        this.mileage = in.readInt();
        this.vehicleType = in.readInt();
        this.seats = in.readInt();
        this.orderId = in.readString();
    }

    public VehicleInfo2() {
    }

}
