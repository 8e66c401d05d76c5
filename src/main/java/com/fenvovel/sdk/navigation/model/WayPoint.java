/*
 * A mutable, Parcelable stop of a route that is filled through setters. equals and hashCode use
 * only its identifying fields. The nested Point and Address are parcelled through their own
 * CREATORs, and the entity type travels as an int.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.entity.proto.EntityType;

import java.util.Objects;

/**
 * A destination or intermediate stop of a route. Distance and time to it are filled in from the
 * navigation status while navigating.
 */
public class WayPoint implements Parcelable {

    private String id;
    private String name;
    /**
     * May be null; equals then goes through Objects.equals, and the parcel writes a null marker
     * that reads back as null.
     */
    private Point coordinates;
    /**
     * Sent as POI when null.
     */
    private EntityType entityType;
    private Address address;
    /**
     * Remaining distance in meters.
     */
    private int distance;
    /**
     * Remaining time in seconds.
     */
    private int timeInSeconds;

    public WayPoint() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private WayPoint(Parcel in) {
        id = in.readString();
        name = in.readString();
        // The class loader lets readParcelable find Point's CREATOR; each read here must match
        // writeToParcel step by step.
        coordinates = in.readParcelable(Point.class.getClassLoader());
        // -1 stands for a null entity type, and forNumber gives null for it.
        entityType = EntityType.forNumber(in.readInt());
        address = in.readParcelable(Address.class.getClassLoader());
        // Plain ints, 0 until set.
        distance = in.readInt();
        timeInSeconds = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Point getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Point coordinates) {
        this.coordinates = coordinates;
    }

    public EntityType getEntityType() {
        return entityType;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getTimeInSeconds() {
        return timeInSeconds;
    }

    public void setTimeInSeconds(int timeInSeconds) {
        this.timeInSeconds = timeInSeconds;
    }

    /**
     * Two waypoints are the same place when id, name, coordinates and entity type are equal. The
     * address is not compared, nor are distance and time, which change while navigating.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof WayPoint)) {
            return false;
        }
        WayPoint target = (WayPoint) object;
        return Objects.equals(id, target.id) && Objects.equals(name, target.name)
                && Objects.equals(coordinates, target.coordinates) && entityType == target.entityType;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the four fields equals compares, so equal waypoints share a hash even
        // when their distances differ.
        return Objects.hash(id, name, coordinates, entityType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // writeParcelable records the class name before the contents, which lets readParcelable
        // pick the right CREATOR later.
        dest.writeParcelable(coordinates, flags);
        // A set type is written as its proto number and restored by forNumber in the constructor.
        dest.writeInt(entityType == null ? -1 : entityType.getNumber());
        dest.writeParcelable(address, flags);
        dest.writeInt(distance);
        dest.writeInt(timeInSeconds);
    }

    public static final Creator<WayPoint> CREATOR = new Creator<WayPoint>() {
        @Override
        public WayPoint createFromParcel(Parcel in) {
            return new WayPoint(in);
        }

        @Override
        public WayPoint[] newArray(int size) {
            return new WayPoint[size];
        }
    };
}
