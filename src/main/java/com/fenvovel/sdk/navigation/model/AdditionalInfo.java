package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Additional information
 */
public class AdditionalInfo implements Parcelable {

    private Point currentCoordinates;
    private Point idealCoordinates;

    /**
     * The AdditionalInfo constructor
     */
    public AdditionalInfo() {
    }

    /**
     * Reads fields in the order writeToParcel writes them: current coordinates first, then ideal
     * coordinates. Changing the order on one side only swaps the two points.
     */
    private AdditionalInfo(Parcel in) {
        this.currentCoordinates = in.readParcelable(Point.class.getClassLoader());
        this.idealCoordinates = in.readParcelable(Point.class.getClassLoader());
    }

    /**
     * the getter of current coordinates
     *
     * @return the current coordinates
     */
    public Point getCurrentCoordinates() {
        return currentCoordinates;
    }

    /**
     * the setter of current coordinates
     *
     * @param currentCoordinates the current coordinates info
     */
    public void setCurrentCoordinates(Point currentCoordinates) {
        this.currentCoordinates = currentCoordinates;
    }

    /**
     * the getter of ideal coordinates
     *
     * @return the ideal coordinates
     */
    public Point getIdealCoordinates() {
        return idealCoordinates;
    }

    /**
     * the setter of ideal coordinates
     *
     * @param idealCoordinates the ideal coordinates info
     */
    public void setIdealCoordinates(Point idealCoordinates) {
        this.idealCoordinates = idealCoordinates;
    }

    public static final Creator<AdditionalInfo> CREATOR = new Creator<AdditionalInfo>() {
        @Override
        public AdditionalInfo createFromParcel(Parcel in) {
            return new AdditionalInfo(in);
        }

        @Override
        public AdditionalInfo[] newArray(int size) {
            return new AdditionalInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Either point may be null. writeParcelable records null, and readParcelable hands back
        // null, so unset points survive the round trip.
        dest.writeParcelable(this.currentCoordinates, flags);
        dest.writeParcelable(this.idealCoordinates, flags);
    }
}
