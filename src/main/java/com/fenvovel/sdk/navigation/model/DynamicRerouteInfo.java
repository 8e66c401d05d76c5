package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * DynamicRerouteInfo uses to save the dynamic reroute information
 */
public class DynamicRerouteInfo implements Parcelable {

    /**
     * Codes for triggerType. The field is a plain int, so nothing restricts it to these two
     * values.
     */
    public static final int DYNAMIC_REROUTE_TRIGGER_TYPE_INCIDENT = 0;
    public static final int DYNAMIC_REROUTE_TRIGGER_TYPE_NEW_ROUTE = 1;

    /**
     * Defaults to 0, which equals DYNAMIC_REROUTE_TRIGGER_TYPE_INCIDENT. A new instance therefore
     * reports an incident trigger until one is set.
     */
    private int triggerType;
    /**
     * Starts empty so getIncidentList never returns null on a fresh or parcelled instance. The
     * Parcel constructor also fills this same list.
     */
    private List<TrafficIncident> incidentList = new ArrayList<>();
    private int delayInSecond;
    private RouteInfo alternativeRouteInfo;
    private int deltaETAInSeconds;
    private int deltaDistance;
    private OnRouteEdgeInfo firstBifurcationEdgeInfo;
    private boolean isForceReroute;
    private boolean isAlreadyRerouted;

    /**
     * The constructor of DynamicRerouteInfo
     */
    public DynamicRerouteInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Nine fields are read back to
     * back, so one misplaced read shifts every later value. Booleans arrive as ints and are read
     * as "> 0".
     */
    private DynamicRerouteInfo(Parcel in) {
        this.triggerType = in.readInt();
        // Fills the pre-allocated empty list in place rather than replacing it.
        in.readTypedList(incidentList, TrafficIncident.CREATOR);
        this.delayInSecond = in.readInt();
        this.alternativeRouteInfo = in.readParcelable(RouteInfo.class.getClassLoader());
        this.deltaETAInSeconds = in.readInt();
        this.deltaDistance = in.readInt();
        this.firstBifurcationEdgeInfo = in.readParcelable(OnRouteEdgeInfo.class.getClassLoader());
        this.isForceReroute = in.readInt() > 0;
        this.isAlreadyRerouted = in.readInt() > 0;
    }

    /**
     * Flag of force reroute. true means force reroute,otherwise false：not force reroute
     *
     * @return the boolean
     */
    public boolean isForceReroute() {
        return isForceReroute;
    }

    /**
     * the setter of force reroute.
     *
     * @param forceReroute the force reroute
     */
    public void setForceReroute(boolean forceReroute) {
        isForceReroute = forceReroute;
    }

    /**
     * the getter of delta ETA in second
     *
     * @return the delta ETA in second
     */
    public int getDeltaETAInSeconds() {
        return deltaETAInSeconds;
    }

    /**
     * the setter of delta Time Arrival(ETA) Seconds
     *
     * @param deltaETAInSeconds the delta Time Arrival(ETA) seconds
     */
    public void setDeltaETAInSeconds(int deltaETAInSeconds) {
        this.deltaETAInSeconds = deltaETAInSeconds;
    }

    /**
     * the getter of delta distance
     *
     * @return the delta distance
     */
    public int getDeltaDistance() {
        return deltaDistance;
    }

    /**
     * the setter of Delta Distance
     *
     * @param deltaDistance the Delta Distance
     */
    public void setDeltaDistance(int deltaDistance) {
        this.deltaDistance = deltaDistance;
    }

    /**
     * the getter of the alternative route information.
     *
     * @return the alternative route information
     */
    public RouteInfo getAlternativeRouteInfo() {
        return alternativeRouteInfo;
    }

    /**
     * the setter of the alternative route information
     *
     * @param alternativeRouteInfo the alternative route information
     */
    public void setAlternativeRouteInfo(RouteInfo alternativeRouteInfo) {
        this.alternativeRouteInfo = alternativeRouteInfo;
    }

    /**
     * the getter of reroute trigger type.
     *
     * @return 0 :The event of a incident on path triggers the calculation of the
     * new route.
     * 1 :Note that in this case previous Route ID should be provided to trigger the new route mechanism
     */
    public int getTriggerType() {
        return triggerType;
    }

    /**
     * the setter of reroute trigger type
     *
     * @param triggerType reroute trigger type
     *                    <p> values should be DYNAMIC_REROUTE_TRIGGER_TYPE_INCIDENT and DYNAMIC_REROUTE_TRIGGER_TYPE_NEW_ROUTE.
     *                    DYNAMIC_REROUTE_TRIGGER_TYPE_INCIDENT means The event of a incident on path triggers the calculation of the
     *                    new route.
     *                    DYNAMIC_REROUTE_TRIGGER_TYPE_NEW_ROUTE means Note that in this case previous Route ID should be provided to trigger the new route mechanism
     */
    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    /**
     * the getter of the traffic incident list
     *
     * @return the traffic incident list
     */
    public List<TrafficIncident> getIncidentList() {
        return incidentList;
    }

    /**
     * the setter of the traffic incident list
     *
     * @param incidentList the traffic incident list
     */
    public void setIncidentList(List<TrafficIncident> incidentList) {
        // Stores the given list itself, not a copy. Passing null makes getIncidentList return null
        // on this instance.
        this.incidentList = incidentList;
    }

    /**
     * the getter of delay time in second
     *
     * @return the delay time in second
     */
    public int getDelayInSecond() {
        return delayInSecond;
    }

    /**
     * the setter of the delay time in second
     *
     * @param delayInSecond the delay time in second
     */
    public void setDelayInSecond(int delayInSecond) {
        this.delayInSecond = delayInSecond;
    }

    /**
     * the getter of the first bifurcation edge information
     *
     * @return the first bifurcation edge information
     */
    public OnRouteEdgeInfo getFirstBifurcationEdgeInfo() {
        return firstBifurcationEdgeInfo;
    }

    /**
     * the setter of the first bifurcation edge information
     *
     * @param firstBifurcationEdgeInfo the first bifurcation edge information
     */
    public void setFirstBifurcationEdgeInfo(OnRouteEdgeInfo firstBifurcationEdgeInfo) {
        this.firstBifurcationEdgeInfo = firstBifurcationEdgeInfo;
    }

    /**
     * Flag of already rerouted. true means already rerouted,otherwise false: not already rerouted.
     *
     * @return the boolean
     */
    public boolean isAlreadyRerouted() {
        return isAlreadyRerouted;
    }

    /**
     * the setter of already rerouted
     *
     * @param alreadyRerouted already rerouted
     */
    public void setAlreadyRerouted(boolean alreadyRerouted) {
        isAlreadyRerouted = alreadyRerouted;
    }

    /**
     * Used by Parcel to rebuild instances; DisplayRouteInfo-style consumers depend on it when
     * reading typed lists or parcelables.
     */
    public static final Creator<DynamicRerouteInfo> CREATOR = new Creator<DynamicRerouteInfo>() {
        @Override
        public DynamicRerouteInfo createFromParcel(Parcel source) {
            return new DynamicRerouteInfo(source);
        }

        @Override
        public DynamicRerouteInfo[] newArray(int size) {
            return new DynamicRerouteInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the wire contract read by the private Parcel constructor. Add new
        // fields at the same position in both methods.
        dest.writeInt(this.triggerType);
        dest.writeTypedList(this.incidentList);
        dest.writeInt(this.delayInSecond);
        dest.writeParcelable(this.alternativeRouteInfo, flags);
        dest.writeInt(this.deltaETAInSeconds);
        dest.writeInt(this.deltaDistance);
        dest.writeParcelable(this.firstBifurcationEdgeInfo, flags);
        dest.writeInt(this.isForceReroute ? 1 : 0);
        dest.writeInt(this.isAlreadyRerouted ? 1 : 0);
    }
}
