/*
 * Describes a time zone by its id, its raw offset from GMT in milliseconds, and whether it uses
 * daylight saving time, and carries these across processes as a Parcelable.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TimeZoneInfo implements Parcelable {

    /**
     * TimeZone Id
     */
    private String id;

    /**
     * This TimeZone offset from GMT
     */
    private int rawOffsetInMilliseconds;

    /**
     * if true, this TimeZone use daylight saving time
     */
    private boolean daylightTime;

    public TimeZoneInfo() {

    }

    /**
     * Reads id, offset and daylight flag in the order writeToParcel writes them. The flag comes
     * back true for any positive int.
     */
    private TimeZoneInfo(Parcel in) {
        id = in.readString();
        rawOffsetInMilliseconds = in.readInt();
        daylightTime = in.readInt() > 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * The offset is an int of milliseconds, and a UTC+05:30 zone, for example, is 5.5 × 3,600,000
     * = 19,800,000.
     */
    public int getRawOffsetInMilliseconds() {
        return rawOffsetInMilliseconds;
    }

    public void setRawOffsetInMilliseconds(int rawOffsetInMilliseconds) {
        this.rawOffsetInMilliseconds = rawOffsetInMilliseconds;
    }

    public boolean isDaylightTime() {
        return daylightTime;
    }

    public void setDaylightTime(boolean daylightTime) {
        this.daylightTime = daylightTime;
    }

    public static final Parcelable.Creator<TimeZoneInfo> CREATOR
            = new Parcelable.Creator<TimeZoneInfo>() {
        @Override
        public TimeZoneInfo createFromParcel(Parcel source) {
            return new TimeZoneInfo(source);
        }

        @Override
        public TimeZoneInfo[] newArray(int size) {
            return new TimeZoneInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(rawOffsetInMilliseconds);
        // The boolean is written as an int, 1 or 0, and the constructor reads it back with a
        // greater-than-zero test.
        dest.writeInt(daylightTime ? 1 : 0);
    }
}
