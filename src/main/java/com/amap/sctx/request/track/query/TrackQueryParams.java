/*
 * Carries the inputs of a track query, which TrackQueryRequest reads when it builds parameters and
 * parses the reply, and lets them be passed as a Parcelable. Every value except subId comes
 * through the main constructor and has no setter, so apart from setSubId an instance does not
 * change once built. needTraces starts as "0" and changes only when it is restored from a parcel.
 */
package com.amap.sctx.request.track.query;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 查询轨迹参数实体。
 */
public class TrackQueryParams implements  Cloneable , Parcelable {
	private String id;
	private int sourceType = 0;
	private String subId;
	private String needTraces = "0";
	private String yawTime;
	private String tsTime;
	private long timeMillis;
	private boolean enabled;
	private int orderStatus;
	private String naviPathUpdateTime;

	/**
	 * 构造。
	 *
	 * @param id
	 *            目标ID
	 * @param sourceType 目标sourceType
	 * @param yawTime
	 *            请求参数 yawtime
	 * @param tsTime
	 *            请求参数 tstime
	 * @param timeMillis 时间
	 * @param enabled 标示
	 * @param orderStatus	当前订单状态
	 * @param naviPathUpdateTime	请求参数 naviPathUpdateTime
	 */
	public TrackQueryParams(String id, int sourceType, String yawTime, String tsTime, long timeMillis, boolean enabled, int orderStatus, String naviPathUpdateTime) {
		this.id = id;
		this.sourceType = sourceType;
		this.yawTime = yawTime;
		this.tsTime = tsTime;
		this.timeMillis = timeMillis;
		this.enabled = enabled;
		this.orderStatus = orderStatus;
		this.naviPathUpdateTime = naviPathUpdateTime;
	}

	public String getNaviPathUpdateTime() {
		return naviPathUpdateTime;
	}

	/**
	 * 获取轨迹请求参数:
	 *
	 * @return 是否需要轨迹
	 */
	public String getNeedTraces() {
		return needTraces;
	}
	public long getTimeMillis() {
		return timeMillis;
	}

	/**
	 * 获取轨迹请求参数:
	 * @return 目标ID
	 */
	public String getId() {
		return id;
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	/**
	 * 获取轨迹请求参数:
	 * @return 目标sourceType
	 */
	public int getSourceType() {
		return sourceType;
	}
	public String getTsTime() {
		return tsTime;
	}

	public String getSubId() {
		return subId;
	}

	/**
	 * 获取轨迹请求参数:
	 * @return yawtime
	 */
	public String getYawTime() {
		return yawTime;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.id);
		dest.writeInt(this.sourceType);
		dest.writeString(this.needTraces);
		dest.writeString(this.yawTime);
		dest.writeString(this.tsTime);
		dest.writeLong(this.timeMillis);
		dest.writeInt(this.enabled ? 1 : 0);
		dest.writeInt(this.orderStatus);
		dest.writeString(this.naviPathUpdateTime);
	}

	/**
	 * Set separately from the constructor. When it is non-empty, TrackQueryRequest sends it as
	 * subId and passes it to the track parser.
	 */
	public void setSubId(String subId) {
		this.subId = subId;
	}

	/**
	 * Reads the values in exactly the order writeToParcel wrote them, and any positive int read
	 * for enabled becomes true.
	 */
	public TrackQueryParams(Parcel in) {
		sourceType = 0;
		this.id = in.readString();
		this.sourceType = in.readInt();
		this.needTraces = in.readString();
		this.yawTime = in.readString();
		this.tsTime = in.readString();
		this.timeMillis = in.readLong();
		this.enabled = in.readInt() > 0;
		this.orderStatus = in.readInt();
		this.naviPathUpdateTime = in.readString();
	}

	public static final Creator<TrackQueryParams> CREATOR = new Creator<TrackQueryParams>() {
		@Override public TrackQueryParams createFromParcel(Parcel source) {
			return new TrackQueryParams(source);
		}

		@Override public TrackQueryParams[] newArray(int size) {
			return new TrackQueryParams[size];
		}
	};
}
