// Stand-in for the maker's foundation library (not available): its LatLon value object, a
// Parcelable coordinate in degrees, with the members the SDK uses.
package com.fenvovel.foundation.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class LatLon implements Parcelable {
    private double lat;
    private double lon;

    public LatLon() {
    }

    private LatLon(Parcel in) {
        lat = in.readDouble();
        lon = in.readDouble();
    }

    /**
     * Takes latitude and longitude from the protobuf coordinate into this object and returns it.
     * The SDK calls it on a new LatLon, so it fills the object it is called on.
     */
    public LatLon fromProto(com.fenvovel.proto.common.LatLon proto) {
        lat = proto.getLat();
        lon = proto.getLon();
        return this;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lon);
    }

    public static final Creator<LatLon> CREATOR = new Creator<LatLon>() {
        @Override
        public LatLon createFromParcel(Parcel in) {
            return new LatLon(in);
        }

        @Override
        public LatLon[] newArray(int size) {
            return new LatLon[size];
        }
    };
}
