/*
 * Carries a current position and a heading in degrees, and sends them through a Parcel as three
 * doubles: latitude, longitude, heading. The Point is kept inside the object and is reached only
 * through the latitude and longitude accessors, which read and change it in place.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class InterSectionViewData implements Parcelable {
    /** current position */
    private Point currentPosition;

    /**
     * current heading in degrees
     */
    private double heading;

    public InterSectionViewData() {
        // A Point at 0,0 is made up front because the latitude and longitude accessors call into
        // currentPosition without checking for null.
        currentPosition = new Point(0.0, 0.0);
    }


    private InterSectionViewData(Parcel in) {
        // Builds a new Point and overwrites its coordinates with the first two doubles, in the
        // order writeToParcel writes them.
        currentPosition = new Point(0.0, 0.0);
        if (currentPosition != null) {
            currentPosition.setLatitude(in.readDouble());
            currentPosition.setLongitude(in.readDouble());
        }

        // The heading is the third double, after the two coordinates.
        heading = in.readDouble();
    }

    public double getLatitude() {
        return currentPosition.getLatitude();
    }

    public void setLatitude(double latitude) {
        currentPosition.setLatitude(latitude);
    }

    public double getLongitude() {
        return currentPosition.getLongitude();
    }

    public void setLongitude(double longitude) {
        currentPosition.setLongitude(longitude);
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (currentPosition != null) {
            dest.writeDouble(currentPosition.getLatitude());
            dest.writeDouble(currentPosition.getLongitude());
        }
        dest.writeDouble(heading);
    }

    public static final Parcelable.Creator<InterSectionViewData> CREATOR
            = new Parcelable.Creator<InterSectionViewData>() {
        public InterSectionViewData createFromParcel(Parcel in) {
            return new InterSectionViewData(in);
        }
        public InterSectionViewData[] newArray(int size) {
            return new InterSectionViewData[size];
        }
    };
}
