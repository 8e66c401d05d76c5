/*
 * A mutable latitude/longitude pair whose equality is exact and whose hash follows the same bits.
 * Because the setters change the hash, a point must not be modified while it is held in a
 * hash-based set or used as a map key.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A geographic point in degrees.
 */
public class Point implements Parcelable {

    private double latitude;
    private double longitude;

    public Point(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads latitude then longitude, the order writeToParcel writes them.
     */
    private Point(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Two points are equal when both coordinates are exactly the same.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Point)) {
            return false;
        }
        Point target = (Point) object;
        // Double.compare, unlike ==, treats NaN as equal to NaN and 0.0 as different from -0.0;
        // 48.1 and 48.1000000001 also count as different points.
        return Double.compare(latitude, target.latitude) == 0
                && Double.compare(longitude, target.longitude) == 0;
    }

    @Override
    public int hashCode() {
        // Built from each Double's hash, which comes from its bits, so it agrees with the
        // Double.compare test in equals.
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Point> CREATOR = new Creator<Point>() {
        @Override
        public Point createFromParcel(Parcel in) {
            return new Point(in);
        }

        @Override
        public Point[] newArray(int size) {
            return new Point[size];
        }
    };
}
