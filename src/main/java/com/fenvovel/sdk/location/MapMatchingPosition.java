/*
 * Holds one map-matching result, made of matched, raw and vehicle Location objects plus
 * confidence, probability, lane count, distanceFromPreDiverge and on-active-route, off-road and
 * in-tunnel flags, and makes it Parcelable so it can be passed between Android components. It is
 * the type handed to MapMatchingPositionListener.onMapMatchingPosition. Values are filled through
 * the setters. CREATOR rebuilds an instance through the private Parcel constructor, which must
 * read fields in the same order that writeToParcel writes them.
 */
package com.fenvovel.sdk.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description: this entity represent a map matching position object. it has element like map matched position
 * ,raw position,whether position is on road.....
 */
public class MapMatchingPosition implements Parcelable{

    private Location matchedLocation;
    private Location rawLocation;
    /**
     * LogShedContext reads this location's latitude and longitude to report the current position
     * in its events.
     */
    private Location vehicleLocation;

    private int confidence;
    private int probability;
    private int lanes;
    private double distanceFromPreDiverge;
    private boolean isOnActiveRoute;
    private boolean isOffRoad;
    private boolean isInTunnel;

    public MapMatchingPosition() {
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so reordering or inserting a value on one side only shifts every later value.
     * Booleans arrive as ints, and any positive int counts as true.
     */
    private MapMatchingPosition(Parcel in) {
        matchedLocation = in.readParcelable(Location.class.getClassLoader());
        rawLocation = in.readParcelable(Location.class.getClassLoader());
        confidence = in.readInt();
        probability = in.readInt();
        lanes = in.readInt();
        distanceFromPreDiverge = in.readDouble();
        isOnActiveRoute = in.readInt() > 0;
        isOffRoad = in.readInt() > 0;
        isInTunnel = in.readInt() > 0;
    }

    public Location getMatchedLocation() {
        return matchedLocation;
    }

    public void setMatchedLocation(Location matchedLocation) {
        this.matchedLocation = matchedLocation;
    }

    public Location getRawLocation() {
        return rawLocation;
    }

    public void setRawLocation(Location rawLocation) {
        this.rawLocation = rawLocation;
    }

    public Location getVehicleLocation() {
        return vehicleLocation;
    }

    public void setVehicleLocation(Location vehicleLocation) {
        this.vehicleLocation = vehicleLocation;
    }

    public void setConfidence(int confidence) {
        this.confidence = confidence;
    }

    public void setProbability(int probability) {
        this.probability = probability;
    }

    public void setLanes(int lanes) {
        this.lanes = lanes;
    }

    public void setDistanceFromPreDiverge(double distanceFromPreDiverge) {
        this.distanceFromPreDiverge = distanceFromPreDiverge;
    }

    public boolean isOnActiveRoute() {
        return isOnActiveRoute;
    }

    public void setOnActiveRoute(boolean onActiveRoute) {
        isOnActiveRoute = onActiveRoute;
    }

    public boolean isOffRoad() {
        return isOffRoad;
    }

    public void setOffRoad(boolean offRoad) {
        isOffRoad = offRoad;
    }

    public boolean isInTunnel() {
        return isInTunnel;
    }

    public void setInTunnel(boolean inTunnel) {
        isInTunnel = inTunnel;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable also accepts null, so a null location is written and read back as null.
        dest.writeParcelable(matchedLocation, flags);
        dest.writeParcelable(rawLocation, flags);
        dest.writeInt(confidence);
        dest.writeInt(probability);
        dest.writeInt(lanes);
        dest.writeDouble(distanceFromPreDiverge);
        // Booleans are written as 1 or 0 to match the readInt() > 0 test in the Parcel
        // constructor.
        dest.writeInt(isOnActiveRoute ? 1 : 0);
        dest.writeInt(isOffRoad ? 1 : 0);
        dest.writeInt(isInTunnel ? 1 : 0);
    }

    /**
     * Android looks up this public static CREATOR field to unparcel instances; newArray only
     * allocates an empty array of the requested size.
     */
    public static final Parcelable.Creator<MapMatchingPosition> CREATOR = new Creator<MapMatchingPosition>() {

        @Override
        public MapMatchingPosition createFromParcel(Parcel in) {
            return new MapMatchingPosition(in);
        }

        @Override
        public MapMatchingPosition[] newArray(int size) {
            return new MapMatchingPosition[size];
        }
    };
}
