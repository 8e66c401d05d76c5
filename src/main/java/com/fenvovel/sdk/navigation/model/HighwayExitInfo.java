/*
 * Holds one highway exit and flattens it into an Android Parcel: its position, its distance from
 * the previous exit, where it sits on the route (a segment index and an edge index within that
 * segment) and its exit labels. writeToParcel and the private Parcel constructor handle the same
 * five fields in the same order, so a new field must go into both at the same position. CREATOR is
 * what the platform calls to rebuild instances.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class HighwayExitInfo implements Parcelable {
    /** exit's position */
    private Point location;

    /**
     * distance from previous exit to this exit
     */
    private int distance;

    /**
     * index of the segment in which this exit is located
     */
    private int segmentIndex;

    /**
     * index of the edge within the segment before which this exit is located
     */
    private int edgeIndex;

    /**
     * exit labels
     */
    private List<ExitLabelInfo> exitLabelsInfo;

    public HighwayExitInfo() {
        // Starts with an empty list, so a caller can add labels through getExitLabelsInfo without
        // calling the setter first.
        exitLabelsInfo = new ArrayList<ExitLabelInfo>();
    }

    private HighwayExitInfo(Parcel in) {
        // Point's class loader is passed so that readParcelable can find the nested Parcelable's
        // CREATOR.
        location = in.readParcelable(Point.class.getClassLoader());
        distance = in.readInt();
        segmentIndex = in.readInt();
        edgeIndex = in.readInt();
        // readTypedList fills an existing list and does not return one, so the list has to exist
        // before the call.
        exitLabelsInfo = new ArrayList<ExitLabelInfo>();
        in.readTypedList(exitLabelsInfo, ExitLabelInfo.CREATOR);
    }

    public Point getLocation() {
        return location;
    }

    public void setLocation(Point location) {
        this.location = location;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public int getEdgeIndex() {
        return edgeIndex;
    }

    public void setEdgeIndex(int edgeIndex) {
        this.edgeIndex = edgeIndex;
    }

    public List<ExitLabelInfo> getExitLabelsInfo() {
        return exitLabelsInfo;
    }

    public void setExitLabelsInfo(List<ExitLabelInfo> exitLabelsInfo) {
        // Stores the given list itself, so later changes the caller makes to it show up here and
        // in what gets written.
        this.exitLabelsInfo = exitLabelsInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The location goes first as a nested Parcelable, then the three ints. The labels go last
        // with writeTypedList, which readTypedList with ExitLabelInfo.CREATOR mirrors on the read
        // side.
        dest.writeParcelable(location, flags);
        dest.writeInt(distance);
        dest.writeInt(segmentIndex);
        dest.writeInt(edgeIndex);
        dest.writeTypedList(exitLabelsInfo);
    }

    public static final Parcelable.Creator<HighwayExitInfo> CREATOR
            = new Parcelable.Creator<HighwayExitInfo>() {
        public HighwayExitInfo createFromParcel(Parcel in) {
            return new HighwayExitInfo(in);
        }
        public HighwayExitInfo[] newArray(int size) {
            return new HighwayExitInfo[size];
        }
    };
}
