/*
 * Holds one arrival estimate (remaining distance, driving time, arrival minute, time zone and
 * daylight-saving flag) and passes it between processes as a Parcelable. The private Parcel
 * constructor reads fields in exactly the order writeToParcel writes them: three ints, a string,
 * then an int for the flag.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * an object which holds the information about arrival.
 */
public class TravelEstimation implements Parcelable {

    /**
     * the estimated driving distance to destination in meters
     */
    private int distance;
    /**
     * the estimated driving time to destination in seconds
     */
    private int timeInSeconds;
    /**
     * arriving time in minutes
     */
    private int arriveTimeInMinutes;
    /**
     * the time zone of estimated destination arrival time
     */
    private String timeZone;
    /**
     * is estimated destination arrival time in Daylight Savings Time range
     */
    private boolean isDaySavingTime;

    /**
     * -1 marks each numeric field as not yet estimated; timeZone stays null and the
     * daylight-saving flag stays false until set.
     */
    public TravelEstimation() {
        distance = -1;
        timeInSeconds = -1;
        arriveTimeInMinutes = -1;
    }

    /**
     * For a default object with only distance 1200 and time 180 set, the parcel holds 1200, 180,
     * -1, a null string and 0, and these are read back in that order.
     */
    private TravelEstimation(Parcel in) {
        distance = in.readInt();
        timeInSeconds = in.readInt();
        arriveTimeInMinutes = in.readInt();
        timeZone = in.readString();
        // Only a positive int reads as true, which matches the 1 or 0 written below.
        isDaySavingTime = in.readInt() > 0;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public void setTimeInSeconds(int timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isDaySavingTime() {
        return isDaySavingTime;
    }

    public void setDaySavingTime(boolean isDaySavingTime) {
        this.isDaySavingTime = isDaySavingTime;
    }

    public int getArriveTimeInMinutes() {
        return arriveTimeInMinutes;
    }

    public void setArriveTimeInMinutes(int arriveTimeInMinutes) {
        this.arriveTimeInMinutes = arriveTimeInMinutes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(distance);
        dest.writeInt(timeInSeconds);
        dest.writeInt(arriveTimeInMinutes);
        dest.writeString(timeZone);
        // Booleans travel as an int here, so the reader must use readInt with the same position.
        dest.writeInt(isDaySavingTime ? 1 : 0);
    }

    public static final Creator<TravelEstimation> CREATOR = new Creator<TravelEstimation>() {
        @Override
        public TravelEstimation createFromParcel(Parcel in) {
            return new TravelEstimation(in);
        }

        @Override
        public TravelEstimation[] newArray(int size) {
            return new TravelEstimation[size];
        }
    };
}
