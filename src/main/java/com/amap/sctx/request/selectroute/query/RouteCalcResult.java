/*
 * Carries the outcome of a route calculation as public fields or across a Parcel. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them: the code, the two
 * texts, then the nested query.
 */
package com.amap.sctx.request.selectroute.query;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reply of a route calculation for route choice: the error fields and the candidate routes.
 */
public class RouteCalcResult implements Parcelable {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
    public SelectRouteQuery2 selectRouteQuery;

    public RouteCalcResult() {
    }

    protected RouteCalcResult(Parcel in) {
        errorCode = in.readInt();
        errorMessage = in.readString();
        errorDetail = in.readString();
        // SelectRouteQuery2's class loader is used so the nested parcelable can be rebuilt; a null
        // written by writeParcelable reads back as null.
        selectRouteQuery = in.readParcelable(SelectRouteQuery2.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(errorDetail);
        dest.writeParcelable(selectRouteQuery, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RouteCalcResult> CREATOR = new Creator<RouteCalcResult>() {
        @Override
        public RouteCalcResult createFromParcel(Parcel in) {
            return new RouteCalcResult(in);
        }

        @Override
        public RouteCalcResult[] newArray(int size) {
            return new RouteCalcResult[size];
        }
    };
}
