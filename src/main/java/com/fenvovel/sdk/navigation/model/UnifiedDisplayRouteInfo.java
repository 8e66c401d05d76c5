package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.foundation.vo.LatLon;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

/**
 * an object which holds the route information description, guidance information
 * for rendering the map.
 */
public class UnifiedDisplayRouteInfo implements Parcelable {
    /**
     * the warning which has highway or not
     */
    public final static int WARNING_HAS_HIGHWAY = 1;
    /**
     * the warning which has toll road or not
     */
    public final static int WARNING_HAS_TOLL_ROAD = 2;
    /**
     *  the warning which has ferry or not
     */
    public final static int WARNING_HAS_FERRY = 3;
    /**
     * the warning which has HOV or not
     */
    public final static int WARNING_HAS_HOV = 4;
    /**
     *  the warning which has tunnel or not
     */
    public final static int WARNING_HAS_TUNNEL = 5;
    /**
     * the warning which has avoid segment or not
     */
    public final static int WARNING_HAS_AVOID_SEGMENT = 6;
    /**
     * the warning which has time restriction or not
     */
    public final static int WARNING_HAS_TIME_RESTRICTION = 7;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Warning{}


    /**
     * when a route is calculated during trip start
     */
    public final static int CAUSE_NEW_ROUTE = 0;
    /**
     * when a reroute is made to recover from deviation 
     */
    public final static int CAUSE_DEVIATION_RECOVERY = 1;
    /**
     * when the reroute is made to avoid a segment
     */
    public final static int CAUSE_AVOID_SEGMENT = 2;
    /**
     * when the reroute is made to avoid traffic
     */
    public final static int CAUSE_AVOID_TRAFFIC = 3;
    /**
     * when the reroute is made with an updated time based restrictions
     */
    public final static int CAUSE_TIME_BASED_RESTRICTION = 4;
    /**
     * when the reroute() is made with a routing preference change
     */
    public final static int CAUSE_ROUTE_PREFERENCE_CHANGE = 5;
    /**
     * when the reroute() is made as a result of a waypoint change
     */
    public final static int CAUSE_WAYPOINT_CHANGE = 6;
    /**
     * the navigation engine has progressed to  the"end" of partial guidance
     */
    public final static int CAUSE_PARTIAL_GUIDANCE_COMPLETION = 10;
    /**
     * any other cause for change
     */
    public final static int OTHER_CAUSE = 128;

    /**
     * the route id
     */
    private  String routeId;
    /**
     * the cause of rerouting
     */
    private int cause;
    private int serializedSize;
    /**
     * the the geometry information of route
     */
    private String overview;
    /**
     * true when route has only estimated time and distance
     */
    private boolean estimatedOnly;
    /**
     * the route descriptions of route.
     */
    private String summary;
    /**
     * the next way point(destination or search waypoint) index
     */
    private int nextWayPointIndex;
    /**
     * the time zone information on route
     */
    private int timeZoneId;
    /**
     * the real time traffic information on route
     */
    private int trafficDelayInSeconds;
    /**
     * the total distance for the route
     */
    private int travelDistanceInMeters;
    /**
     * the total travelling time for the route
     */
    private int travelTimeInSeconds;
    /**
     * a list of warning object which contains the warning information on
     * route
     * 
     * @see Warning
     */
    private List<Integer> warningsList;
    /**
     * the segments of the route for full and partial guidance.
     */
    private List<Segment> segments = new ArrayList<Segment>();
    /**
     * whether is full guidance or partial guidance
     */
    private boolean isFullGuidance;
    /**
     * raw route data
     */
    private byte[] rawRouteData;
    /**
     * the route style which used for rendering route on map
     */
    private RouteStyle routeStyle;
    /**
     * a list of latitude,longitude point objects on the route
     */
    private List<LatLon> overviewPointsList;
    /**
     * is destination or final destination changed
     */
    private boolean destinationChanged;
    /**
     * is waypoints list changed
     */
    private boolean wayPointsListChanged;

    /**
     * Reads fields strictly in the order writeToParcel writes them, from cause through
     * wayPointsListChanged. A field added on one side must go in the same position on the other,
     * or every later read is shifted.
     */
    public UnifiedDisplayRouteInfo(Parcel in) {
        cause = in.readInt();
        routeId = in.readString();
        serializedSize = in.readInt();
        overview = in.readString();
        // Booleans travel as ints written as 1 or 0, and any positive value reads as true.
        estimatedOnly = in.readInt() > 0;
        summary = in.readString();
        timeZoneId = in.readInt();
        trafficDelayInSeconds = in.readInt();
        travelDistanceInMeters = in.readInt();
        travelTimeInSeconds = in.readInt();
        warningsList = new ArrayList<Integer>();
        // Holds WARNING_* codes. writeList tags each Integer with its type, so Integers read back
        // without needing the class loader given here.
        in.readList(warningsList, Warning.class.getClassLoader());
        overviewPointsList = new ArrayList<LatLon>();
        // readList uses this loader to find the class of each point as it was written by
        // writeList.
        in.readList(overviewPointsList, LatLon.class.getClassLoader());
        nextWayPointIndex = in.readInt();
        isFullGuidance = in.readInt() > 0;
        // Returns null when a null array was written, so raw route data may be null after
        // unparcelling.
        rawRouteData = in.createByteArray();
        // The style travels as its int value and is mapped back through RouteStyle.valueOf.
        routeStyle = RouteStyle.valueOf(in.readInt());
        // Fills the list created by the field initializer, which runs before this constructor
        // body.
        in.readTypedList(segments, Segment.CREATOR);
        destinationChanged = (in.readInt() > 0);
        wayPointsListChanged = (in.readInt() > 0);
    }

    /**
     * Creates empty warning and point lists. routeStyle stays null, and writeToParcel calls
     * routeStyle.value(), so a style must be set before parcelling.
     */
    public UnifiedDisplayRouteInfo() {
        warningsList = new ArrayList<Integer>();
        overviewPointsList = new ArrayList<LatLon>();
    }

    public String getRouteId() {
        return routeId;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    public int getCause() {
        return cause;
    }

    public void setCause(int cause) {
        this.cause = cause;
    }

    public int getSerializedSize() {
        return serializedSize;
    }

    public void setSerializedSize(int serializedSize) {
        this.serializedSize = serializedSize;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public boolean isEstimatedOnly() {
        return estimatedOnly;
    }

    public void setEstimatedOnly(boolean estimatedOnly) {
        this.estimatedOnly = estimatedOnly;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(int timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    public int getTrafficDelayInSeconds() {
        return trafficDelayInSeconds;
    }

    public void setTrafficDelayInSeconds(int trafficDelayInSeconds) {
        this.trafficDelayInSeconds = trafficDelayInSeconds;
    }

    public int getTravelDistanceInMeters() {
        return travelDistanceInMeters;
    }

    public void setTravelDistanceInMeters(int travelDistanceInMeters) {
        this.travelDistanceInMeters = travelDistanceInMeters;
    }

    public int getTravelTimeInSeconds() {
        return travelTimeInSeconds;
    }

    public void setTravelTimeInSeconds(int travelTimeInSeconds) {
        this.travelTimeInSeconds = travelTimeInSeconds;
    }

    public List<Integer> getWarningsList() {
        return warningsList;
    }

    public void setWarningsList(List<Integer> warningsList) {
        this.warningsList = warningsList;
    }

    public List<LatLon> getOverviewPointsList() {
        return overviewPointsList;
    }

    public void setOverviewPointsList(List<LatLon> overviewPointsList) {
        this.overviewPointsList = overviewPointsList;
    }

    /**
     * Sets the flag that hasFullGuidance reports. False means the segments describe partial
     * guidance.
     */
    public void setIsFullGuidance(boolean isFullGuidance) {
        this.isFullGuidance = isFullGuidance;
    }

    public boolean hasFullGuidance() {
        return isFullGuidance;
    }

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

    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    public boolean isDestinationChanged() {
        return destinationChanged;
    }

    public void setDestinationChanged(boolean destinationChanged) {
        this.destinationChanged = destinationChanged;
    }

    public boolean isWayPointsListChanged() {
        return wayPointsListChanged;
    }

    public void setWayPointsListChanged(boolean wayPointsListChanged) {
        this.wayPointsListChanged = wayPointsListChanged;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cause);
        dest.writeString(routeId);
        dest.writeInt(serializedSize);
        dest.writeString(overview);
        dest.writeInt(estimatedOnly ? 1 : 0);
        dest.writeString(summary);
        dest.writeInt(timeZoneId);
        dest.writeInt(trafficDelayInSeconds);
        dest.writeInt(travelDistanceInMeters);
        dest.writeInt(travelTimeInSeconds);
        // Warning codes are written as Integer values with type tags. Their position must match
        // the readList call in the Parcel constructor.
        dest.writeList(warningsList);
        dest.writeList(overviewPointsList);
        dest.writeInt(nextWayPointIndex);
        dest.writeInt(isFullGuidance ? 1 : 0);
        dest.writeByteArray(rawRouteData);
        // Throws NullPointerException when routeStyle is null. The reader expects an int at this
        // position.
        dest.writeInt(routeStyle.value());
        dest.writeTypedList(segments);
        dest.writeInt(destinationChanged ? 1 : 0);
        dest.writeInt(wayPointsListChanged ? 1 : 0);
    }

    public static final Creator<UnifiedDisplayRouteInfo> CREATOR = new Creator<UnifiedDisplayRouteInfo>() {

        @Override
        public UnifiedDisplayRouteInfo createFromParcel(Parcel in) {
            return new UnifiedDisplayRouteInfo(in);
        }

        @Override
        public UnifiedDisplayRouteInfo[] newArray(int size) {
            return new UnifiedDisplayRouteInfo[size];
        }
    };
}
