/*
 * Holds one snapshot of a navigation session and carries it across processes as a Parcelable:
 * session mode, status, latest notification code, total time, total distance, and nested arrival
 * and junction-view objects. The setters store values as given, with no range checks, so the byte
 * fields can hold values outside the declared constants. writeToParcel and the private Parcel
 * constructor must handle the same fields in the same order: three bytes, two ints, then the two
 * nested Parcelables. CREATOR is the only route back from a Parcel to an object.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The status of navigation.
 * The module provide the information about navigation status.
 */
public class NavigationStatus implements Parcelable {
    /**
     * Navigation session modes.
     */
    public static final byte SESSION_MODE_FOLLOW_ME = 0;
    /**
     * The session-mode codes 0 to 2 are meant for navigationSessionMode, but nothing in this class
     * enforces that range.
     */
    public static final byte SESSION_MODE_REAL = 1;
    public static final byte SESSION_MODE_SIMULATE = 2;

    /**
     * Navigation status.
     */
    public static final byte NAVIGATION_STATUS_NORMAL = 0;
    /**
     * The status codes 0 to 2 are meant for navigationStatus; the setter accepts any byte.
     */
    public static final byte NAVIGATION_STATUS_OFF_ROAD = 1;
    public static final byte NAVIGATION_STATUS_DEVIATED = 2;

    /**
     * Navigation notification about state.
     */
    public static final byte NOTIFICATION_NONE = 0;
    /**
     * The notification codes run from 0 to 13 with no gaps, and several come as start/end pairs,
     * such as DEVIATION_STARTED 1 with DEVIATION_ENDED 2. Only the latest code is kept, so a new
     * value replaces the previous one.
     */
    public static final byte NOTIFICATION_DEVIATION_STARTED = 1;
    public static final byte NOTIFICATION_DEVIATION_ENDED = 2;
    public static final byte NOTIFICATION_ADI_STARTED = 3;
    public static final byte NOTIFICATION_ADI_ENDED = 4;
    public static final byte NOTIFICATION_ENTER_MANEUVER = 5;
    public static final byte NOTIFICATION_LEAVE_MANEUVER = 6;
    public static final byte NOTIFICATION_WAYPOINT_ARRIVED = 7;
    public static final byte NOTIFICATION_WAYPOINT_LEFT = 8;
    public static final byte NOTIFICATION_DESTINATION_ARRIVED = 9;
    public static final byte NOTIFICATION_NAV_SESSION_ENDED = 10;
    public static final byte NOTIFICATION_NAV_SESSION_ERROR = 11;
    public static final byte NOTIFICATION_SHOW_JUNCTION_VIEW = 12;
    public static final byte NOTIFICATION_HIDE_JUNCTION_VIEW = 13;

    /**
     * The type of session
     * {@link NavigationStatus#SESSION_MODE_FOLLOW_ME}
     * {@link NavigationStatus#SESSION_MODE_REAL}
     * {@link NavigationStatus#SESSION_MODE_SIMULATE}
     */
    private byte navigationSessionMode = Constants.NOT_SET_VALUE;

    /**
     * navigation status
     * {@link NavigationStatus#NAVIGATION_STATUS_NORMAL}
     * {@link NavigationStatus#NAVIGATION_STATUS_OFF_ROAD}
     * {@link NavigationStatus#NAVIGATION_STATUS_DEVIATED}
     */
    private byte navigationStatus = Constants.NOT_SET_VALUE;

    /**
     * current navigation state
     */
    private byte navigationStateNotification = NOTIFICATION_NONE;

    /**
     * total arrival time (seconds)
     */
    private int totalTimeInSeconds;

    /**
     * Remaining distance to the destination.
     */
    private int totalDistance;

    /**
     * Arrival remind when arriving near the destination or waypoint.
     */
    private LocationArrivalInfo locationArrivalInfo;

    /**
     * The JunctionView information.
     */
    private JunctionViewInfo junctionViewInfo;

    /**
     * A new instance starts with mode and status at Constants.NOT_SET_VALUE, the notification at
     * NOTIFICATION_NONE, both ints at 0 and both nested objects null.
     */
    public NavigationStatus() {
    }

    public byte getNavigationSessionMode() {
        return navigationSessionMode;
    }

    /**
     * The value is stored without checking it against the SESSION_MODE constants.
     */
    public void setNavigationSessionMode(byte navigationSessionMode) {
        this.navigationSessionMode = navigationSessionMode;
    }

    public byte getNavigationStatus() {
        return navigationStatus;
    }

    public void setNavigationStatus(byte navigationStatus) {
        this.navigationStatus = navigationStatus;
    }

    public byte getNavigationStateNotification() {
        return navigationStateNotification;
    }

    /**
     * Each call overwrites the previous notification, so readers see only the most recent one.
     */
    public void setNavigationStateNotification(byte navigationStateNotification) {
        this.navigationStateNotification = navigationStateNotification;
    }

    public int getTotalTimeInSeconds() {
        return totalTimeInSeconds;
    }

    public void setTotalTimeInSeconds(int totalTimeInSeconds) {
        this.totalTimeInSeconds = totalTimeInSeconds;
    }

    public int getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(int totalDistance) {
        this.totalDistance = totalDistance;
    }

    public JunctionViewInfo getJunctionViewInfo() {
        return junctionViewInfo;
    }

    public void setJunctionViewInfo(JunctionViewInfo junctionViewInfo) {
        this.junctionViewInfo = junctionViewInfo;
    }

    public LocationArrivalInfo getLocationArrivalInfo() {
        return locationArrivalInfo;
    }

    public void setLocationArrivalInfo(LocationArrivalInfo locationArrivalInfo) {
        this.locationArrivalInfo = locationArrivalInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order must match the private Parcel constructor used by CREATOR. junctionViewInfo
        // and locationArrivalInfo may be null; writeParcelable and readParcelable carry that
        // through.
        out.writeByte(navigationSessionMode);
        out.writeByte(navigationStatus);
        out.writeByte(navigationStateNotification);
        out.writeInt(totalTimeInSeconds);
        out.writeInt(totalDistance);
        // writeParcelable records the nested object's class as well as its data. The reader
        // therefore needs a class loader that can find JunctionViewInfo and LocationArrivalInfo.
        out.writeParcelable(junctionViewInfo, flags);
        out.writeParcelable(locationArrivalInfo, flags);
    }

    public static final Creator<NavigationStatus> CREATOR = new Creator<NavigationStatus>() {
        @Override
        public NavigationStatus createFromParcel(Parcel in) {
            // Object creation goes through the private constructor, which reads the fields back in
            // write order.
            return new NavigationStatus(in);
        }

        @Override
        public NavigationStatus[] newArray(int size) {
            // The returned array holds only nulls; the caller fills it in.
            return new NavigationStatus[size];
        }
    };

    /**
     * This must mirror writeToParcel exactly. Reordering or adding a field on one side only shifts
     * every later read, so values land in the wrong fields.
     */
    private NavigationStatus(Parcel in) {
        navigationSessionMode = in.readByte();
        navigationStatus = in.readByte();
        navigationStateNotification = in.readByte();
        totalTimeInSeconds = in.readInt();
        totalDistance = in.readInt();
        // The class loader of the nested type is passed so that readParcelable can resolve the
        // class name stored in the parcel.
        junctionViewInfo = in.readParcelable(JunctionViewInfo.class.getClassLoader());
        locationArrivalInfo = in.readParcelable(LocationArrivalInfo.class.getClassLoader());
    }
}
