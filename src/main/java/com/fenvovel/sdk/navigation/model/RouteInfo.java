package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.foundation.vo.LatLon;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * Contains information about one route.
 */
public class RouteInfo implements Parcelable {
    /**
     * Route is associated with having highway or motorway segments (immediate warning)
     */
    public static final int WARNING_HAS_HIGHWAY = 1;
    /**
     * Route is associated with having a toll road (immediate warning)
     */
    public static final int WARNING_HAS_TOLL_ROAD = 2;
    /**
     * Route is associated with having a ferry crossing segment (immediate warning)
     */
    public static final int WARNING_HAS_FERRY = 3;
    /**
     * Route contains high-occupancy vehicle lanes (immediate warning)
     */
    public static final int WARNING_HAS_HOV = 4;
    /**
     * Route contains tunnels (immediate warning)
     */
    public static final int WARNING_HAS_TUNNEL = 5;
    /**
     * Route includes at least one edge to avoid (immediate warning)
     */
    public static final int WARNING_HAS_AVOID_SEGMENT = 6;
    /**
     * Route is associated with having time-based restricted segments (immediate warning)
     */
    public static final int WARNING_HAS_TIME_RESTRICTION = 7;

    /**
     * New route request
     */
    public static final int CAUSE_NEW_ROUTE = 0;
    /**
     * The user is off route
     */
    public static final int CAUSE_DEVIATION_RECOVERY = 1;
    /**
     * Call to avoidSegment
     */
    public static final int CAUSE_AVOID_SEGMENT = 2;
    /**
     * Avoid traffic
     */
    public static final int CAUSE_AVOID_TRAFFIC = 3;
    /**
     * Time-based restriction was included
     */
    public static final int CAUSE_TIME_BASED_RESTRICTION = 4;
    /**
     * One of the route option parameters changed
     */
    public static final int CAUSE_ROUTE_PREFERENCE_CHANGE = 5;
    /**
     * One or more waypoints changed
     */
    public static final int CAUSE_WAYPOINT_CHANGE = 6;
    /**
     * Partial guidance completion
     */
    public static final int CAUSE_PARTIAL_GUIDANCE_COMPLETION = 10;
    /**
     * Unknown cause.
     */
    public static final int OTHER_CAUSE = 128;

    /**
     * Expected to hold one of the CAUSE_* constants, but any int is stored as given. The codes
     * skip 7 to 9, and OTHER_CAUSE is 128.
     */
    private int cause;
    private boolean isFullGuidance;
    private String routeId;
    /**
     * Stored and copied through the parcel as given; nothing in this class computes it.
     */
    private int serializedSize;
    private String overview;
    private boolean estimatedOnly;
    private String summary;
    private int timeZoneId;
    private int trafficDelayInSeconds;
    private int travelDistanceInMeters;
    private int travelTimeInSeconds;
    /**
     * Holds WARNING_* codes (1 to 7) as Integer values.
     */
    private List<Integer> warningsList;
    private List<LatLon> overviewPointsList;
    private int nextWayPointIndex;
    private RouteStyle routeStyle;
    private byte[] rawRouteData;

    /**
     * Constructor for deserialization
     *
     * @param parcel the parcel to read from
     */
    public RouteInfo(Parcel parcel) {
        // The lists must exist before readList, which adds the parcel's elements into the list it
        // is given.
        warningsList = new ArrayList<>();
        overviewPointsList = new ArrayList<>();
        // Reads must follow writeToParcel field for field. Moving one read shifts every later
        // value into the wrong field.
        cause = parcel.readInt();
        routeId = parcel.readString();
        serializedSize = parcel.readInt();
        overview = parcel.readString();
        // Booleans travel as 1 or 0. Any positive int reads back as true.
        estimatedOnly = parcel.readInt() > 0;
        summary = parcel.readString();
        timeZoneId = parcel.readInt();
        trafficDelayInSeconds = parcel.readInt();
        travelDistanceInMeters = parcel.readInt();
        travelTimeInSeconds = parcel.readInt();
        // Elements are the Integer warning codes that writeList stored.
        parcel.readList(warningsList, Warning.class.getClassLoader());
        parcel.readList(overviewPointsList, LatLon.class.getClassLoader());
        nextWayPointIndex = parcel.readInt();
        isFullGuidance = parcel.readInt() > 0;
        // same order as writeToParcel
        rawRouteData = parcel.createByteArray();
        // RouteStyle.valueOf returns null for a code matching no style, so routeStyle can be null
        // after reading.
        routeStyle = RouteStyle.valueOf(parcel.readInt());
    }

    /**
     * Lists start empty. routeStyle stays null until it is set.
     */
    public RouteInfo() {
        warningsList = new ArrayList<>();
        overviewPointsList = new ArrayList<>();
    }

    /**
     * Returns the route id, which uniquely identifies the calculated route.
     *
     * @return called to get the route id, which uniquely identifies the calculated route
     */
    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * Returns the route cause.
     *
     * @return called to get the route cause
     */
    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    /**
     * Returns last serialized size.
     *
     * @return the last serialized size
     */
    public int getSerializedSize() {
        return serializedSize;
    }

    public void setSerializedSize(int serializedSize) {
        this.serializedSize = serializedSize;
    }

    /**
     * Returns a compressed overview of the route.
     *
     * @return a compressed overview of the route
     */
    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    /**
     * Flag indicating whether the route is only approximate.
     *
     * @return flag indicating whether the route is only approximate
     */
    public boolean isEstimatedOnly() {
        return estimatedOnly;
    }

    public void setEstimatedOnly(boolean estimatedOnly) {
        this.estimatedOnly = estimatedOnly;
    }

    /**
     * Returns the route summary, which is a text description of the overall route.
     *
     * @return the route summary, which is a text description of the overall route
     */
    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * Identifies the time zone id of the end of route.
     *
     * @return the time zone id of the end of route
     */
    public int getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(int timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * Returns the traffic delay if using the request parameters.
     *
     * @return the traffic delay if using the request parameters
     */
    public int getTrafficDelayInSeconds() {
        return trafficDelayInSeconds;
    }

    public void setTrafficDelayInSeconds(int trafficDelayInSeconds) {
        this.trafficDelayInSeconds = trafficDelayInSeconds;
    }

    /**
     * Returns the travel distance on the route in meters.
     *
     * @return the travel distance on the route in meters
     */
    public int getTravelDistanceInMeters() {
        return travelDistanceInMeters;
    }

    public void setTravelDistanceInMeters(int travelDistanceInMeters) {
        this.travelDistanceInMeters = travelDistanceInMeters;
    }

    /**
     * Returns the travel time on the route in seconds.
     *
     * @return the travel time on the route in seconds
     */
    public int getTravelTimeInSeconds() {
        return travelTimeInSeconds;
    }

    public void setTravelTimeInSeconds(int travelTimeInSeconds) {
        this.travelTimeInSeconds = travelTimeInSeconds;
    }

    /**
     * Gets list of immediate warnings.
     *
     * @return List of immediate warnings
     */
    public List<Integer> getWarningsList() {
        // Returns the stored list itself, so changes by the caller show up in this object and in
        // later parcels.
        return warningsList;
    }

    public void setWarningsList(List<Integer> warningsList) {
        this.warningsList = warningsList;
    }

    /**
     * Gets A series of points that can be used for displaying route overview.
     *
     * @return A series of points that can be used for displaying route overview
     */
    public List<LatLon> getOverviewPointsList() {
        return overviewPointsList;
    }

    public void setOverviewPointsList(List<LatLon> overviewPointsList) {
        this.overviewPointsList = overviewPointsList;
    }

    public void setIsFullGuidance(boolean isFullGuidance) {
        this.isFullGuidance = isFullGuidance;
    }

    /**
     * Reads the flag set by setIsFullGuidance.
     */
    public boolean hasFullGuidance() {
        return isFullGuidance;
    }

    /**
     * Returns the index of the way point that we will drive by next
     *
     * @return the index of the way point that we will drive by next.
     */
    public int getNextWayPointIndex() {
        return nextWayPointIndex;
    }

    public void setNextWayPointIndex(int nextWayPointIndex) {
        this.nextWayPointIndex = nextWayPointIndex;
    }

    public byte[] getRawRouteData() {
        return rawRouteData;
    }

    public void setRawRouteData(byte[] rawRouteData) {
        this.rawRouteData = rawRouteData;
    }

    public RouteStyle getRouteStyle() {
        return routeStyle;
    }

    public void setRouteStyle(RouteStyle routeStyle) {
        this.routeStyle = routeStyle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(cause);
        parcel.writeString(routeId);
        parcel.writeInt(serializedSize);
        parcel.writeString(overview);
        parcel.writeInt(estimatedOnly ? 1 : 0);
        parcel.writeString(summary);
        parcel.writeInt(timeZoneId);
        parcel.writeInt(trafficDelayInSeconds);
        parcel.writeInt(travelDistanceInMeters);
        parcel.writeInt(travelTimeInSeconds);
        parcel.writeList(warningsList);
        parcel.writeList(overviewPointsList);
        parcel.writeInt(nextWayPointIndex);
        parcel.writeInt(isFullGuidance ? 1 : 0);
        // A null array is written as length -1 and read back as null by createByteArray.
        parcel.writeByteArray(rawRouteData);
        // A null style travels as -1, which matches no style and reads back as null.
        parcel.writeInt(routeStyle == null ? -1 : routeStyle.value());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances from a parcel.
     */
    public static final Creator<RouteInfo> CREATOR = new Creator<RouteInfo>() {
        @Override
        public RouteInfo createFromParcel(Parcel in) {
            return new RouteInfo(in);
        }

        @Override
        public RouteInfo[] newArray(int size) {
            return new RouteInfo[size];
        }
    };

    /**
     * Source-only marker for int values meant to be WARNING_* codes. It has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Warning {
    }

}
