/*
 * Carries the query for one forbidden-parking lookup (order id, start and end coordinates, status,
 * link ids, uuid and a path id) and can pass between components as an Android Parcelable.
 * ForbidParkingAreaRequestTask reads the getters to build its JSON body, while writeToParcel and
 * the Parcel constructor must stay in step with each other.
 */
package com.amap.sctx.driver.forbidparkingarea.net;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class ForbidParkingAreaRequest implements Parcelable {

	private LatLng startPoint;
	private LatLng endPoint;
	private String linkIds;
	private String cpOrderId;
	private int currentStatus;
	private String uuid;
	private String pathId;

	public LatLng getEndPoint() {
		return endPoint;
	}

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public String getCpOrderId() {
		return cpOrderId;
	}

	public int getCurrentStatus() {
		return currentStatus;
	}

	public String getUuid() {
		return uuid;
	}

	public LatLng getStartPoint() {
		return startPoint;
	}

	@Override
	public int describeContents() {
		// Zero tells Android the parcel holds no file descriptors or other special objects.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is cpOrderId, start, end, status, linkIds, uuid; the Parcel constructor
		// reads in exactly this order, so adding or moving a field needs the same change on both
		// sides.
		dest.writeString(this.cpOrderId);
		dest.writeParcelable(this.startPoint, flags);
		dest.writeParcelable(this.endPoint, flags);
		dest.writeInt(this.currentStatus);
		dest.writeString(this.linkIds);
		dest.writeString(this.uuid);
	}

	public ForbidParkingAreaRequest() {
	}

	public ForbidParkingAreaRequest(Parcel in) {
		this.cpOrderId = in.readString();
		// LatLng's class loader is passed so the nested Parcelable type can be resolved while
		// unparcelling.
		this.startPoint = in.readParcelable(LatLng.class.getClassLoader());
		this.endPoint = in.readParcelable(LatLng.class.getClassLoader());
		this.currentStatus = in.readInt();
		this.linkIds = in.readString();
		this.uuid = in.readString();
	}

	public void setEndPoint(LatLng endPoint) {
		this.endPoint = endPoint;
	}

	public void setStartPoint(LatLng startPoint) {
		this.startPoint = startPoint;
	}

	/** The navigation path the request was made for. */
	public void setPathId(String pathId) {
		this.pathId = pathId;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCurrentStatus(int currentStatus) {
		this.currentStatus = currentStatus;
	}

	public String getLinkIds() {
		return linkIds;
	}

	public void setLinkIds(String linkIds) {
		this.linkIds = linkIds;
	}

	/**
	 * Android looks up this static CREATOR field to rebuild instances from a Parcel and to
	 * allocate typed arrays of them.
	 */
	public static final Creator<ForbidParkingAreaRequest> CREATOR = new Creator<ForbidParkingAreaRequest>() {
		@Override
		public ForbidParkingAreaRequest createFromParcel(Parcel source) {
			return new ForbidParkingAreaRequest(source);
		}

		@Override
		public ForbidParkingAreaRequest[] newArray(int size) {
			return new ForbidParkingAreaRequest[size];
		}
	};
}
