/*
 * Holds a named place, with its name, address, district, POI id and LatLng location, and copies it
 * through an Android Parcel. All fields start null and stay null until set. writeToParcel writes
 * the four strings and then the location, and the Parcel constructor reads them back in exactly
 * that order. Adding a field means changing both methods together, or every value read after it
 * shifts.
 */
package com.amap.sctx.core.waypoint;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.model.LatLng;

public class WayPointInfo2 implements Parcelable  {
    
    private String name;
    private String address;
    private String district;
    private String poiId;
    private LatLng location;
    private String type;
    private String typeCode;

    public String getAddress() {
        return address;
    }

    public String getDistrict() {
        return district;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPoiId() {
        return poiId;
    }


    public WayPointInfo2() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // This order must match the reads in WayPointInfo2(Parcel): name, address, district,
        // poiId, location, then type and type code.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeString(district);
        dest.writeString(poiId);
        dest.writeParcelable(location,flags);
        dest.writeString(type);
        dest.writeString(typeCode);

    }

    public static final Parcelable.Creator<WayPointInfo2> CREATOR = new Parcelable.Creator<WayPointInfo2>() {
        @Override
        public WayPointInfo2 createFromParcel(Parcel source) {
            return new WayPointInfo2(source);
        }

        @Override
        public WayPointInfo2[] newArray(int size) {
            return new WayPointInfo2[size];
        }
    };

    public WayPointInfo2(Parcel in) {
        this.name = in.readString();
        this.address = in.readString();
        this.district = in.readString();
        this.poiId = in.readString();
        // The location was written with writeParcelable, so it is read back with readParcelable
        // and the LatLng class loader.
        this.location = in.readParcelable(LatLng.class.getClassLoader());
        this.type = in.readString();
        this.typeCode = in.readString();
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setPoiId(String poiId) {
        this.poiId = poiId;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }
}
