/*
 * Holds one guidance maneuver on a route: where it is, the turn and drive side, its length and
 * time, street, exit and shield labels, the edges it covers, signposts, and the road types it
 * connects. It is passed between processes as a Parcelable. writeToParcel and the private Parcel
 * constructor must handle the fields in exactly the same order, and CREATOR builds new instances
 * through that constructor. Enum fields travel as their int codes, with -1 written for null, and
 * are turned back into constants by valueOf(int) lookups.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class Segment implements Parcelable {
    private Point coordinates;
    private TurnType turnType;
    //Road Side
    private DriveSide driveSide;
    private int turnIndex;
    /**
     * Length and time cost start at -1 rather than 0, so a segment never given them can be told
     * apart from one of zero length or zero seconds, and the -1 survives parceling unchanged.
     */
    private int length = -1;
    private int timeCostInSeconds = -1;
    private HighwayShieldInfo highwayShield;
    private String streetName;
    private String exitLabel;
    private boolean isSmallRoundAbout;
    private boolean isIpdArea;
    /**
     * Both list fields start empty because the Parcel constructor calls readTypedList into these
     * existing lists. The getters return the live field, so changes a caller makes to the returned
     * list change this segment.
     */
    private List<Edge> edges = new ArrayList<>();
    private boolean hasExit;
    private String signPostInfo;
    private List<SignpostItem> rawSignpostList = new ArrayList<>();
    private GuidanceRoadType fromRoadType;
    private GuidanceRoadType toRoadType;

    public Segment() {

    }

    public Point getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Point coordinates) {
        this.coordinates = coordinates;
    }

    public TurnType getTurnType() {
        return turnType;
    }

    public void setTurnType(TurnType turnType) {
        this.turnType = turnType;
    }

    public DriveSide getDriveSide() {
        return driveSide;
    }

    public void setDriveSide(DriveSide driveSide) {
        this.driveSide = driveSide;
    }

    public int getTurnIndex() {
        return turnIndex;
    }

    public void setTurnIndex(int turnIndex) {
        this.turnIndex = turnIndex;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getTimeCostInSeconds() {
        return timeCostInSeconds;
    }

    public void setTimeCostInSeconds(int timeCostInSeconds) {
        this.timeCostInSeconds = timeCostInSeconds;
    }

    public String getStreetName() {
        return streetName;
    }

    public void setStreetName(String streetName) {
        this.streetName = streetName;
    }

    public String getExitLabel() {
        return exitLabel;
    }

    public void setExitLabel(String exitLabel) {
        this.exitLabel = exitLabel;
    }

    public HighwayShieldInfo getHighwayShield() {
        return highwayShield;
    }

    public void setHighwayShield(HighwayShieldInfo highwayShield) {
        this.highwayShield = highwayShield;
    }

    public boolean isSmallRoundAbout() {
        return isSmallRoundAbout;
    }

    public void setSmallRoundAbout(boolean smallRoundAbout) {
        isSmallRoundAbout = smallRoundAbout;
    }

    public boolean isIpdArea() {
        return isIpdArea;
    }

    public void setIpdArea(boolean ipdArea) {
        isIpdArea = ipdArea;
    }

    public List<Edge> getEdges() {
        return edges;
    }

    public void setEdges(List<Edge> edges) {
        this.edges = edges;
    }

    public boolean isHasExit() {
        return hasExit;
    }

    public void setHasExit(boolean hasExit) {
        this.hasExit = hasExit;
    }

    public String getSignPostInfo() {
        return signPostInfo;
    }

    public void setSignPostInfo(String information) {
        this.signPostInfo = information;
    }

    public List<SignpostItem> getRawSignpostList() {
        return rawSignpostList;
    }

    public void setRawSignpostList(List<SignpostItem> rawSignpostList) {
        this.rawSignpostList = rawSignpostList;
    }

    public GuidanceRoadType getFromRoadType() {
        return fromRoadType;
    }

    public void setFromRoadType(GuidanceRoadType fromRoadType) {
        this.fromRoadType = fromRoadType;
    }

    public GuidanceRoadType getToRoadType() {
        return toRoadType;
    }

    public void setToRoadType(GuidanceRoadType toRoadType) {
        this.toRoadType = toRoadType;
    }

    /**
     * Reads fields in the order writeToParcel writes them. Adding, removing or reordering a field
     * on one side without the other shifts every later read onto the wrong bytes.
     */
    private Segment(Parcel in) {
        this.coordinates = in.readParcelable(Point.class.getClassLoader());
        // A null turn type or drive side was written as -1, and what that code maps back to is
        // decided by TurnType.valueOf and DriveSide.valueOf.
        turnType = TurnType.valueOf(in.readInt());
        driveSide = DriveSide.valueOf(in.readInt());
        turnIndex = in.readInt();
        length = in.readInt();
        timeCostInSeconds = in.readInt();
        streetName = in.readString();
        exitLabel = in.readString();
        highwayShield = in.readParcelable(HighwayShieldInfo.class
                .getClassLoader());
        // Booleans travel as ints, and any positive value reads back as true.
        isSmallRoundAbout = in.readInt() > 0;
        isIpdArea = in.readInt() > 0;
        in.readTypedList(edges, Edge.CREATOR);
        hasExit = in.readInt() > 0;
        signPostInfo = in.readString();
        in.readTypedList(rawSignpostList, SignpostItem.CREATOR);
        // A null road type was written as -1, which matches no GuidanceRoadType code, so valueOf
        // returns null and the field comes back null.
        fromRoadType = GuidanceRoadType.valueOf(in.readInt());
        toRoadType = GuidanceRoadType.valueOf(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(coordinates, flags);
        // Null enums are stored as -1 so that a fixed-width int is always written, keeping the
        // read order aligned.
        dest.writeInt(turnType == null ? -1 : turnType.value());
        dest.writeInt(driveSide == null ? -1 : driveSide.value());
        dest.writeInt(turnIndex);
        dest.writeInt(length);
        dest.writeInt(timeCostInSeconds);
        dest.writeString(streetName);
        dest.writeString(exitLabel);
        dest.writeParcelable(highwayShield, flags);
        dest.writeInt(isSmallRoundAbout ? 1 : 0);
        dest.writeInt(isIpdArea ? 1 : 0);
        dest.writeTypedList(edges);
        dest.writeInt(isHasExit() ? 1 : 0);
        dest.writeString(signPostInfo);
        dest.writeTypedList(rawSignpostList);
        dest.writeInt(fromRoadType == null ? -1 : fromRoadType.value());
        dest.writeInt(toRoadType == null ? -1 : toRoadType.value());
    }

    /**
     * The Android parceling machinery requires this static CREATOR field, and createFromParcel
     * delegates to the private constructor.
     */
    public static final Parcelable.Creator<Segment> CREATOR = new Parcelable
            .Creator<Segment>() {
        @Override
        public Segment createFromParcel(Parcel source) {
            return new Segment(source);
        }

        @Override
        public Segment[] newArray(int size) {
            return new Segment[size];
        }
    };

    /**
     * Road types carry the fixed int codes 0 to 10 used on the wire, and value() exposes the code.
     */
    public enum GuidanceRoadType {

        GRT_UNKNOWN(0),
        GRT_HIGHWAY(1),
        GRT_ARTERY(2),
        GRT_LOCAL(3),
        GRT_PRIVATE(4),
        GRT_ROUNDABOUT(5),
        GRT_FERRY(6),
        GRT_TUNNEL(7),
        GRT_BRIDGE(8),
        GRT_RAMP(9),
        GRT_INTERSECTION(10);

        /**
         * The -1 initializer is always overwritten by the constructor, since every constant passes
         * its own code.
         */
        private int value = -1;

        GuidanceRoadType(int value) {
            this.value = value;
        }

        /**
         * Scans the constants for a matching code. For an unmatched code, such as -1 or 11, it
         * returns null instead of throwing.
         */
        public static GuidanceRoadType valueOf(int value) {
            for (GuidanceRoadType r : values()) {
                if (r.value == value) {
                    return r;
                }
            }
            return null;
        }

        public int value() {
            return this.value;
        }

    }
}
