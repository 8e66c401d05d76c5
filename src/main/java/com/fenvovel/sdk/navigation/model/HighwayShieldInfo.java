/*
 * Carries the four strings that describe a highway shield: an icon id, the road number, the road
 * number with its route type and a direction. The class only holds values through getters and
 * setters, and its one behaviour is to flatten the four strings into a Parcel in a fixed order and
 * rebuild them through CREATOR.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Highway shield information.
 */
public class HighwayShieldInfo implements Parcelable {
    /** id of the highway shield icon */
    private String highwayShieldId;

    /** road number string */
    private String roadNumber;

    /** road number with route type */
    private String fullRoadNumber;

    /** highway direction */
    private String highwayDir;

    public HighwayShieldInfo() {

    }

    private HighwayShieldInfo(Parcel in) {
        // Reads the strings in the same order writeToParcel writes them. All four are Strings, so
        // swapping two lines would move values between fields with no error.
        highwayShieldId = in.readString();
        roadNumber = in.readString();
        fullRoadNumber = in.readString();
        highwayDir = in.readString();
    }

    public String getHighwayShieldId() {
        return highwayShieldId;
    }

    public void setHighwayShieldId(String highwayShieldId) {
        this.highwayShieldId = highwayShieldId;
    }

    public String getRoadNumber() {
        return roadNumber;
    }

    public void setRoadNumber(String roadNumber) {
        this.roadNumber = roadNumber;
    }

    public String getFullRoadNumber() {
        return fullRoadNumber;
    }

    public void setFullRoadNumber(String fullRoadNumber) {
        this.fullRoadNumber = fullRoadNumber;
    }

    public String getHighwayDir() {
        return highwayDir;
    }

    public void setHighwayDir(String highwayDir) {
        this.highwayDir = highwayDir;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null and readString gives null back, so an unset field is still null
        // after a round trip.
        dest.writeString(highwayShieldId);
        dest.writeString(roadNumber);
        dest.writeString(fullRoadNumber);
        dest.writeString(highwayDir);
    }

    public static final Creator<HighwayShieldInfo> CREATOR
            = new Creator<HighwayShieldInfo>() {
        public HighwayShieldInfo createFromParcel(Parcel in) {
            return new HighwayShieldInfo(in);
        }
        public HighwayShieldInfo[] newArray(int size) {
            return new HighwayShieldInfo[size];
        }
    };
}
