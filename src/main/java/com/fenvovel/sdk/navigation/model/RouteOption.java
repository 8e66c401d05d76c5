package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.sdk.logshed.LogShedEventsConstants;
import com.fenvovel.sdk.logshed.LogShedLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Route option defines the custom route options and offers methods to get and set options.
 */
public class RouteOption implements Parcelable {
    /**
     * All avoid flags start false, so a fresh option avoids nothing.
     */
    private boolean avoidFerry;
    private boolean avoidCarTrain;
    private boolean avoidHighway;
    private boolean avoidTraffic;
    private boolean avoidTollRoad;
    private boolean avoidUnpavedRoad;
    private boolean avoidTunnel;
    private boolean avoidHOVLane;
    private boolean avoidUturn;
    private boolean avoidCountryBorders;
    /**
     * Lists are created by field initializers, which run before any constructor body.
     * RouteOption(Parcel) relies on this because readTypedList and readStringList fill an existing
     * list.
     */
    private List<String> tryAvoidTrafficIds = new ArrayList<>();
    private List<EdgeIdInfo> mustAvoidEdgeIds = new ArrayList<>();
    private List<EdgeIdInfo> tryAvoidEdgeIds = new ArrayList<>();
    private List<EdgeIdInfo> preferredEdgeIds = new ArrayList<>();

    /**
     * Every flag is false and every list is empty.
     */
    public RouteOption() {
    }

    /**
     * Returns the avoid HOV option.
     *
     * @return the avoid HOV option
     */
    public boolean isAvoidHOVLane() {
        return avoidHOVLane;
    }

    /**
     * Avoid HOV lane or not.
     *
     * @param isAvoid the flag to avoid HOV lane or not
     */
    public void setAvoidHOVLane(boolean isAvoid) {
        // Logs only when the value actually changes. Setting the same value again is silent, and
        // so is a parcel read, which assigns the fields directly.
        if (avoidHOVLane != isAvoid) {
            avoidHOVLane = isAvoid;
            // Log shed AvoidHOVLane Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_HOV_LANES, isAvoid);
        }
    }

    /**
     * Returns the avoid toll roads option.
     *
     * @return the avoid toll roads option
     */
    public boolean isAvoidTollRoad() {
        return avoidTollRoad;
    }

    /**
     * Avoid toll roads or not.
     *
     * @param isAvoid the flag to avoid toll roads or not
     */
    public void setAvoidTollRoad(boolean isAvoid) {
        if (avoidTollRoad != isAvoid) {
            avoidTollRoad = isAvoid;
            // Log shed AvoidTollRoad Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_TOLLS, isAvoid);
        }
    }

    /**
     * Returns the avoid highway option.
     *
     * @return the avoid highway option
     */
    public boolean isAvoidHighway() {
        return avoidHighway;
    }

    /**
     * Avoid highway or not.
     *
     * @param isAvoid the flag to avoid highway or not
     */
    public void setAvoidHighway(boolean isAvoid) {
        if (avoidHighway != isAvoid) {
            avoidHighway = isAvoid;
            // Log shed AvoidHighway Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_HIGHWAY, isAvoid);
        }
    }

    /**
     * Returns the avoid traffic option.
     *
     * @return the avoid traffic option
     */
    public boolean isAvoidTraffic() {
        return avoidTraffic;
    }

    /**
     * Avoid traffic or not.
     *
     * @param isAvoid the flag to avoid traffic or not
     */
    public void setAvoidTraffic(boolean isAvoid) {
        // The log key here is "traffic_setting", not an avoid_ name like the other setters.
        if (avoidTraffic != isAvoid) {
            avoidTraffic = isAvoid;
            // Log shed AvoidTraffic Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_TRAFFIC, isAvoid);
        }
    }

    /**
     * Returns the avoid ferry option.
     *
     * @return the avoid ferry option
     */
    public boolean isAvoidFerry() {
        return avoidFerry;
    }

    /**
     * Avoid ferry or not.
     *
     * @param isAvoid the flag to avoid ferry or not
     */
    public void setAvoidFerry(boolean isAvoid) {
        if (avoidFerry != isAvoid) {
            avoidFerry = isAvoid;
            // Log shed AvoidFerry Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_FERRIES, isAvoid);
        }
    }

    /**
     * Returns the avoid ferry on car train option.
     *
     * @return the avoid ferry on car train option
     */
    public boolean isAvoidCarTrain() {
        return avoidCarTrain;
    }

    /**
     * Avoid ferry on car train.
     *
     * @param isAvoid the flag to avoid ferry on car train
     */
    public void setAvoidCarTrain(boolean isAvoid) {
        // Car train has its own flag and log key, separate from avoidFerry.
        if (avoidCarTrain != isAvoid) {
            avoidCarTrain = isAvoid;
            // Log shed avoidCarTrain Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_CAR_TRAIN, isAvoid);
        }
    }

    /**
     * Returns the avoid unpaved road option.
     *
     * @return the avoid unpaved road option
     */
    public boolean isAvoidUnpavedRoad() {
        return avoidUnpavedRoad;
    }

    /**
     * Avoid unpaved road or not.
     *
     * @param isAvoid the flag to avoid unpaved road or not
     */
    public void setAvoidUnpavedRoad(boolean isAvoid) {
        if (avoidUnpavedRoad != isAvoid) {
            avoidUnpavedRoad = isAvoid;
            // Log shed avoidUnpavedRoad Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_UNPAVED_ROAD, isAvoid);
        }
    }

    /**
     * Returns the avoid tunnel option.
     *
     * @return the avoid tunnel option
     */
    public boolean isAvoidTunnel() {
        return avoidTunnel;
    }

    /**
     * Avoid tunnel or not.
     *
     * @param isAvoid the flag to avoid tunnel or not
     */
    public void setAvoidTunnel(boolean isAvoid) {
        if (avoidTunnel != isAvoid) {
            avoidTunnel = isAvoid;
            // Log shed avoidTunnel Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_TUNNEL, isAvoid);
        }
    }

    /**
     * Returns the avoid U-turn option.
     *
     * @return the avoid U-turn option
     */
    public boolean isAvoidUturn() {
        return avoidUturn;
    }

    /**
     * Avoid U-turn or not.
     *
     * @param isAvoid the flag to avoid U-turn or not
     */
    public void setAvoidUturn(boolean isAvoid) {
        if (avoidUturn != isAvoid) {
            avoidUturn = isAvoid;
            // Log shed avoidUturn Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_UTURN, isAvoid);
        }
    }

    /**
     * Returns the avoid country borders option.
     *
     * @return the avoid country borders option
     */
    public boolean isAvoidCountryBorders() {
        return avoidCountryBorders;
    }

    /**
     * Avoid country borders or not.
     *
     * @param isAvoid the flag to avoid country borders or not
     */
    public void setAvoidCountryBorders(boolean isAvoid) {
        if (avoidCountryBorders != isAvoid) {
            avoidCountryBorders = isAvoid;
            // Log shed avoidCountryBorders Route Setting Change
            LogShedLogger.logCurrentRouteOptions(LogShedEventsConstants.ROUTE_OPTION_AVOID_COUNTRY_BORDER, isAvoid);
        }
    }

    /**
     * The list of traffic ids to avoid.
     *
     * @return The list of traffic ids to avoid
     */
    public List<String> getTryAvoidTrafficIds() {
        return tryAvoidTrafficIds;
    }

    /**
     * Stores the caller's list itself; no copy is made.
     */
    public void setTryAvoidTrafficIds(List<String> tryAvoidTrafficIds) {
        this.tryAvoidTrafficIds = tryAvoidTrafficIds;
    }

    /**
     * The list of EdgeIdInfo which user must avoid during routing.
     *
     * @return The list of EdgeIdInfo which user must avoid during routing
     */
    public List<EdgeIdInfo> getMustAvoidEdgeIds() {
        return mustAvoidEdgeIds;
    }

    public void setMustAvoidEdgeIds(List<EdgeIdInfo> mustAvoidEdgeIds) {
        this.mustAvoidEdgeIds = mustAvoidEdgeIds;
    }

    /**
     * The list of EdgeIdInfo which user try to avoid during routing.
     *
     * @return The list of EdgeIdInfo which user try to avoid during routing
     */
    public List<EdgeIdInfo> getTryAvoidEdgeIds() {
        return tryAvoidEdgeIds;
    }

    public void setTryAvoidEdgeIds(List<EdgeIdInfo> tryAvoidEdgeIds) {
        this.tryAvoidEdgeIds = tryAvoidEdgeIds;
    }

    /**
     * The list of EdgeIdInfo which user wants to use for routing.
     *
     * @return The list of EdgeIdInfo which user wants to use for routing
     */
    public List<EdgeIdInfo> getPreferredEdgeIds() {
        return preferredEdgeIds;
    }

    public void setPreferredEdgeIds(List<EdgeIdInfo> preferredEdgeIds) {
        this.preferredEdgeIds = preferredEdgeIds;
    }

    // region Parcelable

    private RouteOption(Parcel parcel) {
        // Read order follows writeToParcel, not field declaration order, starting with
        // avoidHighway. Keep both methods in step.
        avoidHighway = parcel.readInt() > 0;
        avoidCarTrain = parcel.readInt() > 0;
        avoidFerry = parcel.readInt() > 0;
        avoidHOVLane = parcel.readInt() > 0;
        avoidTollRoad = parcel.readInt() > 0;
        avoidTraffic = parcel.readInt() > 0;
        avoidTunnel = parcel.readInt() > 0;
        avoidUnpavedRoad = parcel.readInt() > 0;
        avoidUturn = parcel.readInt() > 0;
        avoidCountryBorders = parcel.readInt() > 0;
        // Fills the lists already created by the field initializers, in the same order they were
        // written.
        parcel.readTypedList(mustAvoidEdgeIds, EdgeIdInfo.CREATOR);
        parcel.readTypedList(tryAvoidEdgeIds, EdgeIdInfo.CREATOR);
        parcel.readTypedList(preferredEdgeIds, EdgeIdInfo.CREATOR);
        // The traffic ids are written last, after the three edge lists.
        parcel.readStringList(tryAvoidTrafficIds);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(avoidHighway ? 1 : 0);
        parcel.writeInt(avoidCarTrain ? 1 : 0);
        parcel.writeInt(avoidFerry ? 1 : 0);
        parcel.writeInt(avoidHOVLane ? 1 : 0);
        parcel.writeInt(avoidTollRoad ? 1 : 0);
        parcel.writeInt(avoidTraffic ? 1 : 0);
        parcel.writeInt(avoidTunnel ? 1 : 0);
        parcel.writeInt(avoidUnpavedRoad ? 1 : 0);
        parcel.writeInt(avoidUturn ? 1 : 0);
        parcel.writeInt(avoidCountryBorders ? 1 : 0);
        parcel.writeTypedList(mustAvoidEdgeIds);
        parcel.writeTypedList(tryAvoidEdgeIds);
        parcel.writeTypedList(preferredEdgeIds);
        parcel.writeStringList(tryAvoidTrafficIds);
    }

    /**
     * Parcelable requires this CREATOR. It reaches the private parcel constructor.
     */
    public static final Creator<RouteOption> CREATOR = new Creator<RouteOption>() {
        @Override
        public RouteOption createFromParcel(Parcel parcel) {
            return new RouteOption(parcel);
        }

        @Override
        public RouteOption[] newArray(int size) {
            return new RouteOption[size];
        }
    };
    // endregion
}
