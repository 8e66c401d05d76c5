/*
 * Traffic conditions for one stretch of road: a traffic level, which the constants define as free,
 * slow, congested or closed (0 to 3), the current traffic speed, and the free-flow speed. It is
 * parceled as three ints in that order.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A traffic flow information model
 */
public class TrafficFlow implements Parcelable {

    /**
     * Free flowing traffic.
     */
    public static final int TRAFFIC_LEVEL_FREE = 0;

    /**
     * Slow traffic.
     */
    public static final int TRAFFIC_LEVEL_SLOW = 1;

    /**
     * Congested traffic.
     */
    public static final int TRAFFIC_LEVEL_CONGEST = 2;

    /**
     * Closed road.
     */
    public static final int TRAFFIC_LEVEL_CLOSED = 3;

    /**
     * Traffic level type
     */
    private int trafficLevel;

    /**
     * Traffic flow speed
     */
    private int trafficSpeed;

    /**
     * Free flow speed on this segment
     */
    private int freeSpeed;

    public TrafficFlow() {

    }

    public int getTrafficLevel() {
        return trafficLevel;
    }

    /**
     * Any int is accepted, and nothing checks it against the TRAFFIC_LEVEL constants, so a value
     * such as 7 is stored and parceled unchanged.
     */
    public void setTrafficLevel(int trafficLevel) {
        this.trafficLevel = trafficLevel;
    }

    public int getTrafficSpeed() {
        return trafficSpeed;
    }

    /**
     * No unit is applied or converted here, so trafficSpeed and freeSpeed are compared as raw ints
     * in whatever unit the producer used.
     */
    public void setTrafficSpeed(int trafficSpeed) {
        this.trafficSpeed = trafficSpeed;
    }

    public int getFreeSpeed() {
        return freeSpeed;
    }

    public void setFreeSpeed(int freeSpeed) {
        this.freeSpeed = freeSpeed;
    }

    /**
     * Reads level, then traffic speed, then free speed, matching writeToParcel. Swapping two of
     * these reads would quietly exchange the values, because all three are ints.
     */
    private TrafficFlow(Parcel in) {
        this.trafficLevel = in.readInt();
        this.trafficSpeed = in.readInt();
        this.freeSpeed = in.readInt();
    }

    /**
     * TrafficEdge passes this CREATOR's class loader to readParcelable to rebuild its nested flow.
     */
    public static final Parcelable.Creator<TrafficFlow> CREATOR
            = new Parcelable.Creator<TrafficFlow>() {
        @Override
        public TrafficFlow createFromParcel(Parcel in) {
            return new TrafficFlow(in);
        }

        @Override
        public TrafficFlow[] newArray(int size) {
            return new TrafficFlow[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here defines the format the private constructor expects.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.trafficLevel);
        dest.writeInt(this.trafficSpeed);
        dest.writeInt(this.freeSpeed);
    }
}
