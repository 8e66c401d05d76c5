/*
 * Traffic state for one route edge, identified by a zero-based index. It holds an optional
 * TrafficFlow, the incidents on or approaching the edge, and the distances to those incidents. The
 * whole structure is parceled in this order: the flow, then the incident list, then the distance
 * list, then the index. The nested TrafficFlow and TrafficIncident objects go through their own
 * CREATORs.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Traffic edge information model, which contains a traffic flow and traffic incidents located in or
 * approaching this edge.
 */
public class TrafficEdge implements Parcelable {
    /**
     * Traffic flow on this edge
     */
    private TrafficFlow trafficFlow;

    /**
     * Traffic incidents on or approaching this edge
     */
    private List<TrafficIncident> trafficIncidentList;

    /**
     * Distances to the traffic incidents on or approaching this edge
     */
    private List<Integer> incidentDistanceList;

    /**
     * Index of this edge, starting with 0.
     */
    private int index;

    /**
     * Both lists start empty rather than null, so the getters can be iterated on a new edge.
     */
    public TrafficEdge() {
        this.trafficIncidentList = new ArrayList<TrafficIncident>();
        this.incidentDistanceList = new ArrayList<Integer>();
    }

    public TrafficFlow getTrafficFlow() {
        return trafficFlow;
    }

    public void setTrafficFlow(TrafficFlow trafficFlow) {
        this.trafficFlow = trafficFlow;
    }

    public List<TrafficIncident> getTrafficIncidentList() {
        return trafficIncidentList;
    }

    public void setTrafficIncidentList(List<TrafficIncident> trafficIncidentList) {
        this.trafficIncidentList = trafficIncidentList;
    }

    public List<Integer> getIncidentDistanceList() {
        return incidentDistanceList;
    }

    /**
     * The setters store the given list as is, and a caller holding it will see later changes made
     * through the getters.
     */
    public void setIncidentDistanceList(List<Integer> incidentDistanceList) {
        this.incidentDistanceList = incidentDistanceList;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * The lists are created before reading because readTypedList and readList fill existing lists
     * rather than returning new ones.
     */
    private TrafficEdge(Parcel in) {
        this.trafficIncidentList = new ArrayList<TrafficIncident>();
        this.incidentDistanceList = new ArrayList<Integer>();
        // A null flow written by writeParcelable comes back as null here.
        this.trafficFlow = in.readParcelable(TrafficFlow.class.getClassLoader());
        in.readTypedList(trafficIncidentList, TrafficIncident.CREATOR);
        // Distances are boxed Integers written by writeList, so they are read back with readList
        // and a class loader rather than as a typed list.
        in.readList(incidentDistanceList, Integer.class.getClassLoader());
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<TrafficEdge> CREATOR
            = new Parcelable.Creator<TrafficEdge>() {
        @Override
        public TrafficEdge createFromParcel(Parcel in) {
            return new TrafficEdge(in);
        }

        @Override
        public TrafficEdge[] newArray(int size) {
            return new TrafficEdge[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(trafficFlow, flags);
        dest.writeTypedList(trafficIncidentList);
        dest.writeList(incidentDistanceList);
        // The index is written last, and the constructor must read it last too.
        dest.writeInt(index);
    }
}
