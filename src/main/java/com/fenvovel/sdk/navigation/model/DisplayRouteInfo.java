package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * DisplayRouteInfo uses to save the display route information.
 */
public class DisplayRouteInfo implements Parcelable {
    private String routeId;
    private boolean isFullGuidance;
    private List<Segment> segments = new ArrayList<>();
    private RouteInfo routeInfo;
    private byte[] rawRoute;
    private boolean destinationChanged;
    private boolean wayPointsListChanged;

    /**
     * The constructor of DisplayRouteInfo
     */
    public DisplayRouteInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any change to one method must
     * be mirrored in the other, or later fields are misread. Booleans travel as ints 1/0 and are
     * read back as "> 0".
     */
    private DisplayRouteInfo(Parcel in) {
        this.routeId = in.readString();
        this.isFullGuidance = in.readInt() > 0;
        // Fills the pre-allocated empty segments list in place, so a parcelled copy never holds a
        // null segments field.
        in.readTypedList(segments, Segment.CREATOR);
        this.routeInfo = in.readParcelable(RouteInfo.class.getClassLoader());
        // createByteArray returns null when a null array was written, so an unset raw route stays
        // null.
        this.rawRoute = in.createByteArray();
        this.destinationChanged = in.readInt() > 0;
        this.wayPointsListChanged = in.readInt() > 0;
    }

    /**
     * Get route Id.
     *
     * @return the route id
     */
    public String getRouteId() {
        return routeId;
    }

    /**
     * Set route id.
     *
     * @param routeId the route id
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * Flag of full guidance. true means yes,otherwise false.
     *
     * @return the boolean
     */
    public boolean isFullGuidance() {
        return isFullGuidance;
    }

    /**
     * Sets full guidance.
     *
     * @param fullGuidance the full guidance
     */
    public void setFullGuidance(boolean fullGuidance) {
        isFullGuidance = fullGuidance;
    }

    /**
     * Get route info.
     *
     * @return the route info
     */
    public RouteInfo getRouteInfo() {
        return routeInfo;
    }

    /**
     * Set route info.
     *
     * @param routeInfo the route info
     */
    public void setRouteInfo(RouteInfo routeInfo) {
        this.routeInfo = routeInfo;
    }

    /**
     * Get segments.
     *
     * @return the segments
     */
    public List<Segment> getSegments() {
        return segments;
    }

    /**
     * Set segments.
     *
     * @param segments the segments
     */
    public void setSegments(List<Segment> segments) {
        // Stores the given list itself, not a copy. A null argument leaves getSegments returning
        // null.
        this.segments = segments;
    }

    /**
     * Get raw route.
     *
     * @return the raw route
     */
    public byte[] getRawRoute() {
        return rawRoute;
    }

    /**
     * Set raw route.
     *
     * @param rawRoute the raw route
     */
    public void setRawRoute(byte[] rawRoute) {
        this.rawRoute = rawRoute;
    }

    /**
     * Flag of destination change. true means changed,otherwise false: unchanged
     *
     * @return the boolean
     */
    public boolean isDestinationChanged() {
        return destinationChanged;
    }

    /**
     * the setter of destination change.
     *
     * @param destinationChanged the destination changed
     */
    public void setDestinationChanged(boolean destinationChanged) {
        this.destinationChanged = destinationChanged;
    }

    /**
     * Flag of way points change. true means changed,otherwise false: unchanged
     *
     * @return the boolean
     */
    public boolean isWayPointsListChanged() {
        return wayPointsListChanged;
    }

    /**
     * the setter of way points change.
     *
     * @param wayPointsListChanged the way points list changed
     */
    public void setWayPointsListChanged(boolean wayPointsListChanged) {
        this.wayPointsListChanged = wayPointsListChanged;
    }

    public static final Creator<DisplayRouteInfo> CREATOR = new Creator<DisplayRouteInfo>() {
        @Override
        public DisplayRouteInfo createFromParcel(Parcel in) {
            return new DisplayRouteInfo(in);
        }

        @Override
        public DisplayRouteInfo[] newArray(int size) {
            return new DisplayRouteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the wire contract read by the private Parcel constructor. Keep the
        // two in step.
        dest.writeString(this.routeId);
        dest.writeInt(this.isFullGuidance ? 1 : 0);
        dest.writeTypedList(this.segments);
        dest.writeParcelable(this.routeInfo, flags);
        dest.writeByteArray(this.rawRoute);
        dest.writeInt(this.destinationChanged ? 1 : 0);
        dest.writeInt(this.wayPointsListChanged ? 1 : 0);
    }
}
