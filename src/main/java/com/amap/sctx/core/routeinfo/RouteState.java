/*
 * Holds a mutable snapshot of one route's state and passes it across processes as a Parcel:
 * current position and motion, planned and remaining points, congestion and traffic data, status
 * codes and route totals. Callers fill it through setters or updateFromLocation and read it back
 * through getters, and setStatus and setPosition also stamp times from the system clock. Only the
 * traffic info list is guarded by a lock; every other field is read and written without one.
 * writeToParcel and the Parcel constructor must keep the same field order, since the stream
 * carries no field names.
 */
package com.amap.sctx.core.routeinfo;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.sctx.SCTXRelayOrderInfo;

import java.util.List;

public class RouteState implements Parcelable {
    public static final Parcelable.Creator<RouteState> CREATOR = new Parcelable.Creator<RouteState>() {
        @Override // android.os.Parcelable.Creator
        public RouteState createFromParcel(Parcel parcel) {
            return new RouteState(parcel);
        }

        @Override // android.os.Parcelable.Creator
        public RouteState[] newArray(int size) {
            return new RouteState[size];
        }
    };
    private double altitude;
    private float bearing;
    private long lastUpdateTime;
    private long locationTime;
    private SCTXRelayOrderInfo relayOrderInfo;
    private int remainingTime;
    private int routeType;
    /**
     * Used only as the monitor for trafficInfos; it is never written to the Parcel.
     */
    private Object lock = new byte[1];
    /**
     * Starts at -1 until setSpeed, updateFromLocation or a Parcel sets it.
     */
    private float speed = -1.0f;
    private int status = 0;
    private LatLng position = null;
    private String guideId = null;
    private List<LatLng> trackPoints = null;
    private List<LatLng> remainingPoints = null;
    private List<CongestionSegment> trafficSegments = null;
    private List<RouteLink> pathItems = null;
    private String sessionId = null;
    private long navigationStartTime = 0;
    private int naviMode = 0;
    private String routeId = null;
    private float accuracy = 0.0f;
    /**
     * Starts at -1, not 0, until setNavStatus or a Parcel changes it.
     */
    private int navStatus = -1;
    private int strategy = 0;
    /**
     * Assigned in this class only when read from a Parcel; getRouteVersion returns it.
     */
    private int version = 0;
    private int segmentIndex = 0;
    private List<RouteTrafficInfo> trafficInfos = null;
    private List<RouteTrafficInfo> secondaryTrafficInfos = null;
    private boolean matchNaviPath = false;
    private int tollCost;
    private int trafficLightCount;
    private LatLng startPoint;
    private float startBearing;
    private int remainingDistance;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public float getAccuracy() {
        return this.accuracy;
    }

    public double getAltitude() {
        return this.altitude;
    }

    public float getBearing() {
        return this.bearing;
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    public long getLocationTime() {
        return this.locationTime;
    }

    public int getNavStatus() {
        return this.navStatus;
    }

    public long getNavigationStartTime() {
        return this.navigationStartTime;
    }

    public int getNaviMode() {
        return this.naviMode;
    }

    public List<RouteLink> getPathItems() {
        return this.pathItems;
    }

    public LatLng getPosition() {
        return this.position;
    }

    public SCTXRelayOrderInfo getRelayOrderInfo() {
        return this.relayOrderInfo;
    }

    public List<LatLng> getRemainingPoints() {
        return this.remainingPoints;
    }

    public int getRemainingTime() {
        return this.remainingTime;
    }

    public String getRouteId() {
        return this.routeId;
    }

    public int getRouteType() {
        return this.routeType;
    }

    public int getSegmentIndex() {
        return this.segmentIndex;
    }

    public List<RouteTrafficInfo> getSecondaryTrafficInfos() {
        return this.secondaryTrafficInfos;
    }

    public float getSpeed() {
        return this.speed;
    }

    public int getStatus() {
        return this.status;
    }

    public int getStrategy() {
        return this.strategy;
    }

    public List<LatLng> getTrackPoints() {
        return this.trackPoints;
    }

    public List<CongestionSegment> getTrafficSegments() {
        return this.trafficSegments;
    }

    /**
     * Reads under the same lock as setTrafficInfos, so it returns the reference that setter last
     * stored. The list itself is returned as is, and its contents are not guarded by the lock.
     */
    public List<RouteTrafficInfo> getTrafficInfos() {
        List<RouteTrafficInfo> list;
        synchronized (this.lock) {
            list = this.trafficInfos;
        }
        return list;
    }

    public boolean isMatchNaviPath() {
        return this.matchNaviPath;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setLastUpdateTime(long time) {
        this.lastUpdateTime = time;
    }

    public void setMatchNaviPath(boolean matchNaviPath) {
        this.matchNaviPath = matchNaviPath;
    }

    public void setNavStatus(int navStatus) {
        this.navStatus = navStatus;
    }

    public void setNavigationStartTime(long time) {
        this.navigationStartTime = time;
    }

    public void setNaviMode(int naviMode) {
        this.naviMode = naviMode;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show through
     * getPathItems and are written by writeToParcel.
     */
    public void setPathItems(List<RouteLink> list) {
        this.pathItems = list;
    }

    /**
     * Also stamps locationTime with the current clock, unlike updateFromLocation, which sets
     * position but leaves locationTime untouched.
     */
    public void setPosition(LatLng latLng) {
        this.position = latLng;
        this.locationTime = System.currentTimeMillis();
    }

    public void setRelayOrderInfo(SCTXRelayOrderInfo relayOrderInfo) {
        this.relayOrderInfo = relayOrderInfo;
    }

    public void setRemainingTime(int remainingTime) {
        this.remainingTime = remainingTime;
    }

    public void setRouteType(int routeType) {
        this.routeType = routeType;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    /**
     * Unlike setTrafficInfos, this list is stored without taking the lock.
     */
    public void setSecondaryTrafficInfos(List<RouteTrafficInfo> list) {
        this.secondaryTrafficInfos = list;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Only a change into 3 stamps the start time: calling with 3 while already at 3 keeps the
     * first time, and leaving 3 keeps the old value.
     */
    public void setStatus(int newStatus) {
        // Entering status 3 records when navigation started
        if (newStatus == 3 && newStatus != this.status) {
            this.navigationStartTime = System.currentTimeMillis();
        }
        this.status = newStatus;
    }

    public void setStrategy(int strategy) {
        this.strategy = strategy;
    }

    public void setRemainingPoints(List<LatLng> list) {
        this.remainingPoints = list;
    }

    public void setTrackPoints(List<LatLng> list) {
        this.trackPoints = list;
    }

    /**
     * Swaps the reference under the lock, so readers going through getTrafficInfos see the newest
     * list.
     */
    public void setTrafficInfos(List<RouteTrafficInfo> list) {
        synchronized (this.lock) {
            this.trafficInfos = list;
        }
    }

    public void setTrafficSegments(List<CongestionSegment> list) {
        this.trafficSegments = list;
    }

    /**
     * Copies position, bearing, altitude, accuracy, speed and the path-match flag from a
     * navigation fix, and a null fix changes nothing. The position is a new LatLng built from the
     * fix's latitude and longitude.
     */
    public void updateFromLocation(AMapNaviLocation location) {
        if (location != null) {
            this.position = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
            this.bearing = location.getBearing();
            this.altitude = location.getAltitude();
            this.accuracy = location.getAccuracy();
            this.speed = location.getSpeed();
            this.matchNaviPath = location.isMatchNaviPath();
        }
    }

    /**
     * Empties the two point lists in place instead of dropping them. The setters store the given
     * reference, so any other holder of the same list objects sees them emptied too; null lists
     * are skipped.
     */
    public void clearPoints() {
        List<LatLng> list = this.trackPoints;
        if (list != null) {
            list.clear();
        }
        List<LatLng> list2 = this.remainingPoints;
        if (list2 != null) {
            list2.clear();
        }
    }

    /**
     * Keeps every declared default: speed -1, navStatus -1, status 0, and lists and ids null.
     */
    public RouteState() {
    }

    /**
     * Repeats the field defaults, then reads in exactly the order writeToParcel writes; any new
     * field must go in at the same position in both methods.
     */
    public RouteState(Parcel parcel) {
        this.lock = new byte[1];
        this.speed = -1.0f;
        this.status = 0;
        this.position = null;
        this.guideId = null;
        this.trackPoints = null;
        this.remainingPoints = null;
        this.trafficSegments = null;
        this.pathItems = null;
        this.sessionId = null;
        this.navigationStartTime = 0L;
        this.naviMode = 0;
        this.routeId = null;
        this.accuracy = 0.0f;
        this.navStatus = -1;
        this.strategy = 0;
        this.version = 0;
        this.segmentIndex = 0;
        this.trafficInfos = null;
        this.secondaryTrafficInfos = null;
        this.matchNaviPath = false;
        this.version = parcel.readInt();
        // Lists come back as new ArrayLists, and a list written as null reads back as null.
        this.trackPoints = parcel.createTypedArrayList(LatLng.CREATOR);
        this.remainingPoints = parcel.createTypedArrayList(LatLng.CREATOR);
        this.trafficSegments = parcel.createTypedArrayList(CongestionSegment.CREATOR);
        this.pathItems = parcel.createTypedArrayList(RouteLink.CREATOR);
        this.position = (LatLng) parcel.readParcelable(LatLng.class.getClassLoader());
        this.bearing = parcel.readFloat();
        this.sessionId = parcel.readString();
        this.guideId = parcel.readString();
        this.naviMode = parcel.readInt();
        this.remainingTime = parcel.readInt();
        this.navigationStartTime = parcel.readLong();
        this.status = parcel.readInt();
        this.strategy = parcel.readInt();
        this.lastUpdateTime = parcel.readLong();
        this.trafficInfos = parcel.createTypedArrayList(RouteTrafficInfo.CREATOR);
        this.segmentIndex = parcel.readInt();
        this.routeType = parcel.readInt();
        this.routeId = parcel.readString();
        this.relayOrderInfo = (SCTXRelayOrderInfo) parcel.readParcelable(SCTXRelayOrderInfo.class.getClassLoader());
        this.navStatus = parcel.readInt();
        // Stored as an int, 1 for true and 0 for false, matching writeToParcel.
        this.matchNaviPath = parcel.readInt() == 1;
        this.speed = parcel.readFloat();
        this.secondaryTrafficInfos = parcel.createTypedArrayList(RouteTrafficInfo.CREATOR);
        this.altitude = parcel.readDouble();
        this.accuracy = parcel.readFloat();
        this.tollCost = parcel.readInt();
        this.trafficLightCount = parcel.readInt();
        this.startPoint = (LatLng) parcel.readParcelable(LatLng.class.getClassLoader());
        this.startBearing = parcel.readFloat();
        this.remainingDistance = parcel.readInt();
        this.locationTime = parcel.readLong();
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // This sequence is the wire format. For example, version comes first, then trackPoints,
        // remainingPoints, trafficSegments, pathItems and position, and the Parcel constructor
        // reads them in that order.
        parcel.writeInt(this.version);
        parcel.writeTypedList(this.trackPoints);
        parcel.writeTypedList(this.remainingPoints);
        parcel.writeTypedList(this.trafficSegments);
        parcel.writeTypedList(this.pathItems);
        // position and relayOrderInfo are written with their class names so readParcelable can
        // rebuild them with the matching class loader; a null value reads back as null.
        parcel.writeParcelable(this.position, flags);
        parcel.writeFloat(this.bearing);
        parcel.writeString(this.sessionId);
        parcel.writeString(this.guideId);
        parcel.writeInt(this.naviMode);
        parcel.writeInt(this.remainingTime);
        parcel.writeLong(this.navigationStartTime);
        parcel.writeInt(this.status);
        parcel.writeInt(this.strategy);
        parcel.writeLong(this.lastUpdateTime);
        parcel.writeTypedList(this.trafficInfos);
        parcel.writeInt(this.segmentIndex);
        parcel.writeInt(this.routeType);
        parcel.writeString(this.routeId);
        parcel.writeParcelable(this.relayOrderInfo, flags);
        parcel.writeInt(this.navStatus);
        parcel.writeInt(this.matchNaviPath ? 1 : 0);
        parcel.writeFloat(this.speed);
        parcel.writeTypedList(this.secondaryTrafficInfos);
        parcel.writeDouble(this.altitude);
        parcel.writeFloat(this.accuracy);
        parcel.writeInt(this.tollCost);
        parcel.writeInt(this.trafficLightCount);
        parcel.writeParcelable(this.startPoint, flags);
        parcel.writeFloat(this.startBearing);
        parcel.writeInt(this.remainingDistance);
        parcel.writeLong(this.locationTime);
    }

    /**
     * Returns version, which is 0 on a new object and changes only when the object is read from a
     * Parcel.
     */
    public int getRouteVersion() {
        return version;
    }

    /** The planned path's id is the route id. */
    public void setPathId(int pathId) {
        // For example, pathId 12 gives routeId "12" and replaces any earlier route id.
        this.routeId = String.valueOf(pathId);
    }

    public int getTollCost() {
        return tollCost;
    }

    public void setTollCost(int tollCost) {
        this.tollCost = tollCost;
    }

    public int getTrafficLightCount() {
        return trafficLightCount;
    }

    public void setTrafficLightCount(int trafficLightCount) {
        this.trafficLightCount = trafficLightCount;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public float getStartBearing() {
        return startBearing;
    }

    public void setStartBearing(float startBearing) {
        this.startBearing = startBearing;
    }

    public int getRemainingDistance() {
        return remainingDistance;
    }

    public void setRemainingDistance(int remainingDistance) {
        this.remainingDistance = remainingDistance;
    }
}
