/*
 * Carries the route list of one route calculation so it can be passed between components as a
 * Parcelable.
 */
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.sctx.core.routeinfo.RouteTrafficInfo;

import java.util.List;

/**
 *
 * 表示在一次算路中，路线信息的实体。
 *
 */
public class SelectRouteQuery2 implements Parcelable {

	/**
	 * 一次算路中的路线列表
	 */
	public List<RouteTrafficInfo> routeInfos;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int i) {
		// writeTypedList records a null list as a -1 count, and createTypedArrayList in the Parcel
		// constructor turns that back into null, so null and empty lists stay distinct after a
		// round trip.
		dest.writeTypedList(routeInfos);
	}

	public SelectRouteQuery2() {
	}

	public SelectRouteQuery2(Parcel in) {
		routeInfos = in.createTypedArrayList(RouteTrafficInfo.CREATOR);
	}

	public static final Creator<SelectRouteQuery2> CREATOR =
			new Creator<SelectRouteQuery2>() {
				@Override
				public SelectRouteQuery2 createFromParcel(Parcel source) {
					return new SelectRouteQuery2(source);
				}

				@Override
				public SelectRouteQuery2[] newArray(int size) {
					return new SelectRouteQuery2[size];
				}
			};
}
