/*
 * Holds a parsed track-query reply as public fields: vehicle position and heading, track and
 * history points, the user list, remaining distance and time, status strings, timestamps, route
 * segments and toll figures. It also offers a few getters and a debug toString. Its main use
 * beyond storage is to travel as a Parcelable, so writeToParcel and the Parcel constructor must
 * stay in step. Nothing here checks or derives values, and every field keeps what was assigned,
 * with orderStatus starting at -1 and the other numbers at 0.
 */
package com.amap.sctx.request.track.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;
import com.amap.sctx.UserInfo;
import com.amap.sctx.core.routeinfo.RouteLink;
import com.amap.sctx.core.routeinfo.RouteTrafficInfo;
import com.amap.sctx.core.waypoint.WayPointQuery;

import java.util.List;

/**
 *
 * 路线轨迹请求的返回结果实体。
 *
 */
public class TrackQuery implements Parcelable {

    /**
     * 车辆位置
     */
    public LatLng position;
    /**
     * 车辆位置朝向
     */
    public float direction;

    /**
     * 轨迹点集结果
     */
    public List<LatLng> points;

    /**
     * 历史轨迹点列表
     */
    public List<LatLng> historyPoints;

    /**
     * 用户信息列表
     */
    public List<UserInfo> userInfos;
    /**
     * 剩余距离
     */
    public int remainingDistance;

    /**
     * 预计时间
     */
    public int estimatedTime;

    /**
     * 途经点时间
     */
    public String viaPointsTime;

    /**
     * 订单状态
     */
    public int orderStatus = -1;

    /**
     * 路况状态
     */
    public String trafficStatus;


    /**
     * 服务端返回的时间戳
     */
    public String tsTime;

    /**
     * 上传位置的时间戳
     */
    public String uploadTime;

    public String extraInfo;


    /**
     * 结果类型
     */
    public int resultType;


    /**
     * 数据版本号
     */
    public String dataVersion;
    public String routeId;

    /**
     * 终点
     */
    public WayPointQuery endpoint;

    public String orderId;

    /**
     * 线路link Item
     */
    public List<RouteLink> linkItemList;

    /**
     * Both mainSegments and altSegments are RouteTrafficInfo lists parceled as typed lists, so a
     * null list is still null after a round trip.
     */
    public List<RouteTrafficInfo> mainSegments;

    /**
     * 过路费
     */
    public int tollCost;
    public int tollCount;

    /**
     * Parceled with writeParcelable, so a null end point is still null when read back.
     */
    public LatLng mainOrderEnd;

    public List<RouteTrafficInfo> altSegments;
    public int trafficLightCount;
    public String yawTime;
    public String orderChangeTime;
    public String naviPathUpdateTime;

    public TrackQuery()
    {
    }

    /**
     * 获取订单结束点位置。
     *
     * @return 订单结束点位置。
     */
    public LatLng getMainOrderEnd() {
        return mainOrderEnd;
    }

    /**
     * 获取车辆位置朝向。
     *
     * @return 车辆位置朝向。
     */
    public float getDirection() {
        return direction;
    }

    /**
     * 获取订单状态。
     *
     * @return 订单状态。
     */
    public int getOrderStatus() {
        // Returns -1 when no status was assigned after the no-argument constructor ran.
        return orderStatus;
    }

    /**
     * 获取轨迹点列表。
     *
     * @return 轨迹点列表。
     */
    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * 获取途经点时间。
     *
     * @return 途经点时间。
     */
    public String getViaPointsTime() {
        return viaPointsTime;
    }

    /**
     * 获取路况状态。
     *
     * @return 路况状态。
     */
    public String getTrafficStatus() {
        return trafficStatus;
    }

    /**
     * This is debug text only and leaves out several fields, such as routeId, orderId, endpoint
     * and the segment lists.
     */
    @Override
    public String toString()
    {
        return "RouteTrackResult{" + "position=" + position + ", direction=" + direction + ", points=" + points + ", historyPoints="
                + historyPoints + ", userInfos=" + userInfos + ", remainingDistance=" + remainingDistance + ", estimatedTime=" + estimatedTime
                + ", viaPointsTime='" + viaPointsTime + '\'' + ", orderStatus=" + orderStatus + ", trafficStatus='" + trafficStatus + '\'' + ", tsTime='"
                + tsTime + '\'' + ", uploadTime='" + uploadTime + '\'' + ", resultType=" + resultType + ", dataversion='" + dataVersion + '\''
                + ", linkItemList=" + linkItemList + ", tollCost=" + tollCost + ", trafficStatus=" + trafficStatus + ", mainOrderEnd=" + mainOrderEnd
                + '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // This order defines the parcel layout of 23 values, with endpoint written right after
        // userInfos even though it is declared later. A new field must be added at the same
        // position here and in the Parcel constructor, or every later read is shifted.
        dest.writeParcelable(position, flags);
        dest.writeFloat(direction);
        dest.writeTypedList(points);
        dest.writeTypedList(historyPoints);
        dest.writeTypedList(userInfos);
        dest.writeParcelable(endpoint, flags);
        dest.writeInt(remainingDistance);
        dest.writeInt(estimatedTime);
        dest.writeString(viaPointsTime);
        dest.writeInt(orderStatus);
        dest.writeString(trafficStatus);
        dest.writeString(tsTime);
        dest.writeString(uploadTime);
        dest.writeString(extraInfo);
        dest.writeInt(resultType);
        dest.writeString(dataVersion);
        dest.writeTypedList(mainSegments);
        dest.writeInt(tollCost);
        dest.writeInt(tollCount);
        dest.writeString(routeId);
        dest.writeString(orderId);
        dest.writeParcelable(mainOrderEnd, flags);
        dest.writeTypedList(altSegments);
    }

    public TrackQuery(Parcel in)
    {
        // Single LatLng and WayPointQuery values are read with their own class loaders so their
        // creators can be found, while lists are rebuilt through each element type's CREATOR.
        position = in.readParcelable(LatLng.class.getClassLoader());
        direction = in.readFloat();
        points = in.createTypedArrayList(LatLng.CREATOR);
        historyPoints = in.createTypedArrayList(LatLng.CREATOR);
        userInfos = in.createTypedArrayList(UserInfo.CREATOR);
        endpoint = in.readParcelable(WayPointQuery.class.getClassLoader());
        remainingDistance = in.readInt();
        estimatedTime = in.readInt();
        viaPointsTime = in.readString();
        orderStatus = in.readInt();
        trafficStatus = in.readString();
        tsTime = in.readString();
        uploadTime = in.readString();
        extraInfo = in.readString();
        resultType = in.readInt();
        dataVersion = in.readString();
        mainSegments = in.createTypedArrayList(RouteTrafficInfo.CREATOR);
        tollCost = in.readInt();
        tollCount = in.readInt();
        routeId = in.readString();
        orderId = in.readString();
        mainOrderEnd = in.readParcelable(LatLng.class.getClassLoader());
        altSegments = in.createTypedArrayList(RouteTrafficInfo.CREATOR);
    }

    /**
     * Required by Parcelable; createFromParcel hands the parcel to the Parcel constructor.
     */
    public static final Creator<TrackQuery> CREATOR = new Creator<TrackQuery>()
    {
        @Override
        public TrackQuery createFromParcel(Parcel source)
        {
            return new TrackQuery(source);
        }

        @Override
        public TrackQuery[] newArray(int size)
        {
            return new TrackQuery[size];
        }
    };
}
