/*
 * Holds every value of one track upload as public mutable fields, which RouteTrackUploadRequest
 * reads to build its parameters and body, and moves them through Android Parcels. writeToParcel
 * and the Parcel constructor handle the fields in one fixed order, and both must change together
 * when a field is added. Both constructors first apply the same defaults.
 */
package com.amap.sctx.request.track.upload;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.SCTXRelayOrderInfo;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.location.LocationData;

import java.util.List;

/**
 * 轨迹上传参数
 */
public class TrackUploadInfo implements Parcelable {
    public String id;
    public List<LatLng> points;
    public LatLng position;
    public double direction;
    public String lastLink;
    public int mileage;
    public int distance;
    public int duration;
    public String dataVersion;
    public String tag;
    public String userInfos;
    public List<RouteTrafficInfo> navPaths;
    public int tollCost;
    public int trafficLightCount;
    public String pathId;
    public SCTXRelayOrderInfo relayOrderInfo;
    /**
     * Copied into relayData as isFirst, but only when relayOrderInfo is set.
     */
    public int isFirst;
    public String trafficStatus;
    public int orderStatus;
    public float speed;
    public int matchRoute;
    public int pointIndex;
    public String navPathsInst;
    public String driverId;
    public LocationData originLocation;
    public String bizScene;

    /**
     * Sent as the cipher request parameter. This field is not written to the parcel.
     */
    public String cipher;

    /**
     * Sets speed and pointIndex to -1, which are still sent in the body, cipher to "1", and
     * matchRoute and isFirst to 0. Int fields left at 0, such as mileage, are sent too, because
     * only negative values are skipped.
     */
    public TrackUploadInfo() {
        this.speed = -1.0F;
        this.matchRoute = 0;
        this.pointIndex = -1;
        this.cipher = "1";
        this.isFirst = 0;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The field order here defines the parcel layout. cipher is not written, so a copy read back
     * holds the constructor default for it: "1".
     */
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.id);
        // A null list is written as a marker, and createTypedArrayList on the reading side turns
        // it back into null.
        parcel.writeTypedList(this.points);
        parcel.writeParcelable(this.position, flags);
        parcel.writeDouble(this.direction);
        parcel.writeString(this.lastLink);
        parcel.writeInt(this.mileage);
        parcel.writeInt(this.distance);
        parcel.writeInt(this.duration);
        parcel.writeString(this.dataVersion);
        parcel.writeString(this.tag);
        parcel.writeString(this.userInfos);
        parcel.writeTypedList(this.navPaths);
        parcel.writeInt(this.tollCost);
        parcel.writeInt(this.trafficLightCount);
        parcel.writeString(this.pathId);
        parcel.writeParcelable(this.relayOrderInfo, flags);
        parcel.writeInt(this.isFirst);
        parcel.writeFloat(this.speed);
        parcel.writeInt(this.matchRoute);
        parcel.writeInt(this.pointIndex);
        parcel.writeString(this.navPathsInst);
        parcel.writeParcelable(this.originLocation, flags);
        parcel.writeString(this.bizScene);
        parcel.writeString(this.trafficStatus);
        parcel.writeInt(this.orderStatus);
        parcel.writeString(this.driverId);
    }

    public static final Creator<TrackUploadInfo> CREATOR = new Creator<TrackUploadInfo>() {
        public TrackUploadInfo createFromParcel(Parcel parcel) {
            return new TrackUploadInfo(parcel);
        }

        public TrackUploadInfo[] newArray(int size) {
            return new TrackUploadInfo[size];
        }
    };

    public TrackUploadInfo(Parcel parcel) {
        // These defaults are set before reading. speed, pointIndex, matchRoute and isFirst are
        // then overwritten from the parcel, so among them only cipher keeps its default.
        this.speed = -1.0F;
        this.matchRoute = 0;
        this.pointIndex = -1;
        this.cipher = "1";
        this.isFirst = 0;
        this.id = parcel.readString();
        // Each read must mirror writeToParcel exactly; a swapped or missing read shifts every
        // field after it.
        this.points = parcel.createTypedArrayList(LatLng.CREATOR);
        this.position = parcel.readParcelable(LatLng.class.getClassLoader());
        this.direction = parcel.readDouble();
        this.lastLink = parcel.readString();
        this.mileage = parcel.readInt();
        this.distance = parcel.readInt();
        this.duration = parcel.readInt();
        this.dataVersion = parcel.readString();
        this.tag = parcel.readString();
        this.userInfos = parcel.readString();
        this.navPaths = parcel.createTypedArrayList(RouteTrafficInfo.CREATOR);
        this.tollCost = parcel.readInt();
        this.trafficLightCount = parcel.readInt();
        this.pathId = parcel.readString();
        this.relayOrderInfo = parcel.readParcelable(SCTXRelayOrderInfo.class.getClassLoader());
        this.isFirst = parcel.readInt();
        this.speed = parcel.readFloat();
        this.matchRoute = parcel.readInt();
        this.pointIndex = parcel.readInt();
        this.navPathsInst = parcel.readString();
        this.originLocation = parcel.readParcelable(LocationData.class.getClassLoader());
        this.bizScene = parcel.readString();
        this.trafficStatus = parcel.readString();
        this.orderStatus = parcel.readInt();
        this.driverId = parcel.readString();
    }
}
