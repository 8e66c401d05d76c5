/*
 * Reports arrival at a destination or a waypoint: which of the two it is, which side it lies on,
 * the waypoint's index and whether the driver is leaving it. It is a Parcelable holder whose
 * fields are set one at a time through setters.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LocationArrivalInfo implements Parcelable {

    /** LOCATION_TYPE_DESTINATION */
    public static final byte LOCATION_TYPE_DESTINATION = 0x00;

    /** LOCATION_TYPE_WAYPOINT */
    public static final byte LOCATION_TYPE_WAYPOINT = 0x01;

    /**
     * destination or waypoint location position AHEAD
     */
    public static final int LOCATION_POSITION_AHEAD = 0x14;

    /** destination or waypoint location position LEFT */
    public static final int LOCATION_POSITION_LEFT = 0x12;

    /** destination or waypoint location position RIGHT */
    public static final int LOCATION_POSITION_RIGHT = 0x13;

    /** LOCATION_TYPE: DESTINATION or WAYPOINT */
    private int locationType = -1;

    /** LOCATION_POSITION: AHEAD LEFT RIGHT */
    private int locationPosition = -1;

    /** if locationType is WAYPOINT, the waypointIndex will be valid */
    private int wayPointIndex;

    /** true: driver leaves a waypoint location */
    private boolean leaveLocation;

    /**
     * Leaves locationType and locationPosition at -1, which matches no constant, so an untouched
     * type can be told apart from LOCATION_TYPE_DESTINATION, whose value is 0.
     */
    public LocationArrivalInfo() {

    }

    private LocationArrivalInfo(Parcel in) {
        locationType = in.readByte();
        locationPosition = in.readByte();
        wayPointIndex = in.readInt();
        leaveLocation = in.readInt() == 1;
    }

    public int getWayPointIndex() {
        return wayPointIndex;
    }

    public void setWayPointIndex(int wayPointIndex) {
        // Stores the index whatever the current locationType is, since the setter does not check
        // the type.
        this.wayPointIndex = wayPointIndex;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public boolean isLeaveLocation() {
        return leaveLocation;
    }

    public void setLeaveLocation(boolean leaveLocation) {
        this.leaveLocation = leaveLocation;
    }

    public int getLocationPosition() {
        return locationPosition;
    }

    public void setLocationPosition(int locationPosition) {
        this.locationPosition = locationPosition;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(locationType);
        dest.writeInt(locationPosition);
        dest.writeInt(wayPointIndex);
        // leaveLocation is sent as an int, 1 for true and 0 for false.
        dest.writeInt(leaveLocation ? 1 : 0);
    }

    public static final Parcelable.Creator<LocationArrivalInfo> CREATOR
            = new Parcelable.Creator<LocationArrivalInfo>() {
        public LocationArrivalInfo createFromParcel(Parcel in) {
            return new LocationArrivalInfo(in);
        }
        public LocationArrivalInfo[] newArray(int size) {
            return new LocationArrivalInfo[size];
        }
    };
}
