/*
 * Describes one maneuver on the route: the turn type, the heading toward the next segment, the
 * turn's index in the route coordinates, and whether the turn passes through an unpaved area. The
 * turn type crosses a Parcel as its int value, and TurnType.valueOf turns it back into a TurnType
 * on the read side.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ManeuverInfo implements Parcelable {
    /** turn type */
    private TurnType turnType;

    /**
     * heading degree between this node and next node
     */
    private int nextSegmentHeadingDegree;

    /**
     * turn index in route coordinates
     */
    private int turnIndex;

    /**
     * whether the turn goes through an unpaved road area
     */
    private boolean isUnpavedRoadArea;

    public ManeuverInfo() {

    }

    private ManeuverInfo(Parcel in) {
        // Fields are read in the order writeToParcel writes them: turn type value, heading, turn
        // index, unpaved flag.
        turnType = TurnType.valueOf(in.readInt());
        nextSegmentHeadingDegree = in.readInt();
        turnIndex = in.readInt();
        // Any positive int reads as true, and writeToParcel writes only 1 or 0.
        isUnpavedRoadArea = in.readInt() > 0;
    }

    public TurnType getTurnType() {
        return turnType;
    }

    public void setTurnType(TurnType turnType) {
        this.turnType = turnType;
    }

    public int getNextSegmentHeadingDegree() {
        return nextSegmentHeadingDegree;
    }

    public void setNextSegmentHeadingDegree(int nextSegmentHeadingDegree) {
        this.nextSegmentHeadingDegree = nextSegmentHeadingDegree;
    }

    public int getTurnIndex() {
        return turnIndex;
    }

    public void setTurnIndex(int turnIndex) {
        this.turnIndex = turnIndex;
    }

    public boolean isUnpavedRoadArea() {
        return isUnpavedRoadArea;
    }

    public void setUnpavedRoadArea(boolean unpavedRoadArea) {
        isUnpavedRoadArea = unpavedRoadArea;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null turnType is written as -1, so this int slot is always filled and the ints after
        // it stay in place. The TurnType that valueOf returns for -1 depends on TurnType itself.
        dest.writeInt(turnType == null ? -1 : turnType.value());
        dest.writeInt(nextSegmentHeadingDegree);
        dest.writeInt(turnIndex);
        dest.writeInt(isUnpavedRoadArea ? 1 : 0);
    }

    public static final Parcelable.Creator<ManeuverInfo> CREATOR
            = new Parcelable.Creator<ManeuverInfo>() {
        public ManeuverInfo createFromParcel(Parcel in) {
            return new ManeuverInfo(in);
        }
        public ManeuverInfo[] newArray(int size) {
            return new ManeuverInfo[size];
        }
    };

}
