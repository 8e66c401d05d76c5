package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.sdk.logshed.LogShedLogger;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * The navigation route settings.
 */
public class RouteSettings implements Parcelable {
    /**
     * Full route
     */
    public static final byte ROUTE_OUTPUT_FULL = 0;

    /**
     * ETAed only route
     */
    public static final byte ROUTE_OUTPUT_ETA = 1;

    /**
     * Overview route
     */
    public static final byte ROUTE_OUTPUT_OVERVIEW = 2;

    /**
     * The maximum waypoints count.
     */
    public static final int MAX_WAYPOINTS_NUMBER = 5;

    /**
     * routeName, routeStyle, maxRouteCount and routeOutputOption get defaults in the no-arg
     * constructor. The other reference fields start null.
     */
    private String routeName;
    private WayPoint destination;
    private List<WayPoint> waypoints;
    private RouteStyle routeStyle;
    private int maxRouteCount;
    private RouteOption routeOption;
    private byte routeOutputOption;
    private List<String> locationTypes;
    private List<Integer> avoidSegmentIndexes;
    private boolean optimizeWayPoint;

    /**
     * Defaults: name "Route", fastest style, one route, full output. optimizeWayPoint starts
     * false.
     */
    public RouteSettings() {
        routeName = "Route";
        routeStyle = RouteStyle.ROUTE_STYLE_FASTEST;
        maxRouteCount = 1;
        routeOutputOption = ROUTE_OUTPUT_FULL;
    }

    /**
     * Returns the route name.
     *
     * @return The route name
     */
    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    /**
     * Returns the destination.
     *
     * @return the destination
     */
    public WayPoint getDestination() {
        return destination;
    }

    public void setDestination(WayPoint destination) {
        this.destination = destination;
    }

    /**
     * Returns the waypoints.
     *
     * @return the waypoints
     */
    public final List<WayPoint> getWaypoints() {
        // May return null if setWaypoints was never called. MAX_WAYPOINTS_NUMBER is not checked
        // anywhere in this class.
        return waypoints;
    }

    public void setWaypoints(List<WayPoint> waypoints) {
        this.waypoints = waypoints;
    }

    /**
     * Returns the route style.
     *
     * @return the route style
     */
    public RouteStyle getRouteStyle() {
        return routeStyle;
    }

    public void setRouteStyle(RouteStyle routeStyle) {
        this.routeStyle = routeStyle;
    }

    /**
     * Returns the maximum route count.
     *
     * @return the maximum route count
     */
    public int getMaxRouteCount() {
        return maxRouteCount;
    }

    /**
     * Sets the maximum route number.
     *
     * @param number the maximum route number
     */
    public void setMaxRouteNumber(int number) {
        // Sets maxRouteCount despite the different name. No range check is made, so zero or
        // negative values are stored as given.
        maxRouteCount = number;
    }

    /**
     * Returns the route option.
     *
     * @return the route option
     */
    public RouteOption getRouteOption() {
        return routeOption;
    }

    /**
     * Sets {@link RouteOption} to restrict the route options.
     *
     * @param routeOption the {@link RouteOption}
     */
    public void setRouteOption(RouteOption routeOption) {
        this.routeOption = routeOption;
    }

    /**
     * Gets route output option value.
     *
     * @return route output option
     */
    @RouteOutputOption
    public byte getRouteOutputOption() {
        return routeOutputOption;
    }

    /**
     * Sets route output option Default
     * is RouteSettings.ROUTE_OUTPUT_FULL.
     *
     * @param option RouteSettings.ROUTE_OUTPUT_FULL,
     *               RouteSettings.ROUTE_OUTPUT_ETA or
     *               RouteSettings.ROUTE_OUTPUT_OVERVIEW
     */
    public void setRouteOutputOption(@RouteOutputOption byte option) {
        // Logs only on change. Because the default is ROUTE_OUTPUT_FULL, setting FULL on a new
        // object logs nothing.
        if (routeOutputOption != option) {
            routeOutputOption = option;
            // Log shed option Route Setting Change
            LogShedLogger.logCurrentRouteOption(option);
        }
    }

    /**
     * Gets location types.
     *
     * @return location type list.
     */
    public List<String> getLocationTypes() {
        return locationTypes;
    }

    /**
     * Sets location types.
     *
     * @param locationTypes List Of LocationTypes
     */
    public void setLocationTypes(List<String> locationTypes) {
        this.locationTypes = locationTypes;
    }

    /**
     * Gets the index list of segments to avoid.
     *
     * @return the segment index list to avoid.
     */
    public List<Integer> getAvoidSegmentIndexes() {
        return avoidSegmentIndexes;
    }

    /**
     * Sets the index list of segments to avoid.
     *
     * @param avoidSegmentIndexes The index list of segments to avoid.
     */
    public void setAvoidSegmentIndexes(List<Integer> avoidSegmentIndexes) {
        this.avoidSegmentIndexes = avoidSegmentIndexes;
    }

    /**
     * Return if optimize way point.
     *
     * @return true if optimize way point
     */
    public boolean isOptimizeWayPoint() {
        return optimizeWayPoint;
    }

    /**
     * Set if optimize way point.
     * Default value is false
     *
     * @param flag true to optimize way points
     */
    public void setOptimizeWayPoints(boolean flag) {
        optimizeWayPoint = flag;
    }

    // region Parcelable

    private RouteSettings(Parcel parcel) {
        // Reads must match writeToParcel in the same order. routeOption is nested as its own
        // Parcelable.
        routeName = parcel.readString();
        destination = parcel.readParcelable(WayPoint.class.getClassLoader());
        waypoints = parcel.createTypedArrayList(WayPoint.CREATOR);
        // Unknown style codes come back as null.
        routeStyle = RouteStyle.valueOf(parcel.readInt());
        maxRouteCount = parcel.readInt();
        routeOption = parcel.readParcelable(RouteOption.class.getClassLoader());
        // Written and read as a single byte, which holds the ROUTE_OUTPUT_* values 0 to 2.
        routeOutputOption = parcel.readByte();
        locationTypes = parcel.createStringArrayList();
        // A list written as null is read back as null.
        avoidSegmentIndexes = parcel.readArrayList(Integer.class.getClassLoader());
        optimizeWayPoint = parcel.readInt() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(routeName);
        parcel.writeParcelable(destination, flags);
        parcel.writeTypedList(waypoints);
        // Throws NullPointerException if routeStyle was set to null.
        parcel.writeInt(routeStyle.value());
        parcel.writeInt(maxRouteCount);
        parcel.writeParcelable(routeOption, flags);
        parcel.writeByte(routeOutputOption);
        parcel.writeStringList(locationTypes);
        parcel.writeList(avoidSegmentIndexes);
        parcel.writeInt(optimizeWayPoint ? 1 : 0);
    }

    @SuppressWarnings("unused")
    public static final Creator<RouteSettings> CREATOR = new Creator<RouteSettings>() {
        @Override
        public RouteSettings createFromParcel(Parcel parcel) {
            return new RouteSettings(parcel);
        }

        @Override
        public RouteSettings[] newArray(int size) {
            return new RouteSettings[size];
        }
    };
    // endregion

    @Retention(RetentionPolicy.SOURCE)
    public @interface RouteOutputOption {
    }
}
