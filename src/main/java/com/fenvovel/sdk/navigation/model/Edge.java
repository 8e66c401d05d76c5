package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.foundation.vo.LatLon;

import java.util.ArrayList;
import java.util.List;

/**
 * Edge uses to save the information of Edge info.
 */
public class Edge implements Parcelable {
    /**
     * Starts empty so that the Parcel constructor can fill it in place with readTypedList.
     */
    private List<LatLon> shapePoints = new ArrayList<>();
    private RoadType roadType;
    private DriveSide driveSide;
    private SpeedLimit speedLimit;
    private EdgeIdInfo edgeIdInfo;
    private boolean isIpdArea;
    private int length;
    private String trafficId;

    public static final Creator<Edge> CREATOR = new Creator<Edge>() {
        @Override
        public Edge createFromParcel(Parcel in) {
            return new Edge(in);
        }

        @Override
        public Edge[] newArray(int size) {
            return new Edge[size];
        }
    };

    /**
     * the constructor of Edge
     */
    public Edge() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Enums arrive as int codes and
     * are decoded with their valueOf(int) lookups.
     */
    private Edge(Parcel in) {
        in.readTypedList(shapePoints, LatLon.CREATOR);
        this.roadType = RoadType.valueOf(in.readInt());
        // writeToParcel writes -1 for a null drive side. No DriveSide constant has value -1, so
        // valueOf returns null and the null survives the round trip.
        this.driveSide = DriveSide.valueOf(in.readInt());
        this.speedLimit = in.readParcelable(SpeedLimit.class.getClassLoader());
        this.edgeIdInfo = in.readParcelable(EdgeIdInfo.class.getClassLoader());
        this.isIpdArea = in.readInt() > 0;
        this.length = in.readInt();
        this.trafficId = in.readString();
    }

    /**
     * Get shape points.
     *
     * @return the shape points
     */
    public List<LatLon> getShapePoints() {
        return shapePoints;
    }

    /**
     * Set shape points.
     *
     * @param shapePoints the shape points
     */
    public void setShapePoints(List<LatLon> shapePoints) {
        // Stores the given list itself, not a copy.
        this.shapePoints = shapePoints;
    }

    /**
     * Get road type.
     *
     * @return the road type
     */
    public RoadType getRoadType() {
        return roadType;
    }

    /**
     * Sets road type.
     *
     * @param roadType the road type
     */
    public void setRoadType(RoadType roadType) {
        this.roadType = roadType;
    }

    /**
     * Get drive side.
     *
     * @return the drive side
     */
    public DriveSide getDriveSide() {
        return driveSide;
    }

    /**
     * Sets drive side.
     *
     * @param driveSide the drive side
     */
    public void setDriveSide(DriveSide driveSide) {
        this.driveSide = driveSide;
    }

    /**
     * Get speed limit.
     *
     * @return the speed limit
     */
    public SpeedLimit getSpeedLimit() {
        return speedLimit;
    }

    /**
     * Sets speed limit.
     *
     * @param speedLimit the speed limit
     */
    public void setSpeedLimit(SpeedLimit speedLimit) {
        this.speedLimit = speedLimit;
    }

    /**
     * Gets edge id info.
     *
     * @return the edge id info
     */
    public EdgeIdInfo getEdgeIdInfo() {
        return edgeIdInfo;
    }

    /**
     * Sets edge id info.
     *
     * @param edgeIdInfo the edge id info
     */
    public void setEdgeIdInfo(EdgeIdInfo edgeIdInfo) {
        this.edgeIdInfo = edgeIdInfo;
    }

    /**
     * Is ipd area boolean.
     *
     * @return the boolean
     */
    public boolean isIpdArea() {
        return isIpdArea;
    }

    /**
     * Sets ipd area.
     *
     * @param ipdArea the ipd area
     */
    public void setIpdArea(boolean ipdArea) {
        isIpdArea = ipdArea;
    }

    /**
     * Gets length.
     *
     * @return the length
     */
    public int getLength() {
        return length;
    }

    /**
     * Sets length.
     *
     * @param length the length
     */
    public void setLength(int length) {
        this.length = length;
    }

    /**
     * Gets traffic id.
     *
     * @return the traffic id
     */
    public String getTrafficId() {
        return trafficId;
    }

    /**
     * Sets traffic id.
     *
     * @param trafficId the traffic id
     */
    public void setTrafficId(String trafficId) {
        this.trafficId = trafficId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(shapePoints);
        // -1 stands for a null road type, because value() cannot be called on null.
        dest.writeInt(this.roadType == null ? -1 : this.roadType.value());
        // -1 stands for a null drive side. DriveSide.valueOf maps it back to null on read.
        dest.writeInt(this.driveSide == null ? -1 : this.driveSide.value());
        dest.writeParcelable(this.speedLimit, flags);
        dest.writeParcelable(this.edgeIdInfo, flags);
        dest.writeInt(this.isIpdArea ? 1 : 0);
        dest.writeInt(this.length);
        dest.writeString(this.trafficId);
    }
}
