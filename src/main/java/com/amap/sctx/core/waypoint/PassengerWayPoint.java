/*
 * Adds one passenger's start and end WayPoint and an index to the UserInfo data, and moves all of
 * it through an Android Parcel. writeToParcel and the Parcel constructor must keep one order:
 * superclass data first, then index, start and end.
 */
package com.amap.sctx.core.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.UserInfo;

public class PassengerWayPoint extends UserInfo {
	private WayPoint start = null;
	private WayPoint end = null;
	private int index = 0;

	public PassengerWayPoint() {
	}

	public WayPoint getEnd() {
		return end;
	}

	public WayPoint getStart() {
		return start;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Superclass data must come first because the Parcel constructor calls super(in) before it
		// reads index, start and end.
		super.writeToParcel(dest, flags);
		dest.writeInt(index);
		dest.writeParcelable(this.start, flags);
		dest.writeParcelable(this.end, flags);
	}

	public static final Parcelable.Creator<PassengerWayPoint> CREATOR = new Parcelable.Creator<PassengerWayPoint>() {
		@Override
		public PassengerWayPoint createFromParcel(Parcel source) {
			return new PassengerWayPoint(source);
		}

		@Override
		public PassengerWayPoint[] newArray(int size) {
			return new PassengerWayPoint[size];
		}
	};

	public PassengerWayPoint(Parcel in) {
		super(in);
		this.index = in.readInt();
		// The WayPoint class loader lets readParcelable find WayPoint and rebuild each nested
		// point through WayPoint.CREATOR.
		this.start = in.readParcelable(WayPoint.class.getClassLoader());
		this.end = in.readParcelable(WayPoint.class.getClassLoader());
	}


	public void setEnd(WayPoint end) {
		this.end = end;
	}

	public void setStart(WayPoint start) {
		this.start = start;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
