/*
 * Carries one on-route position and parcels it: segment index, edge index, edge id, a LatLon
 * location and a distance, all held in plain mutable fields. writeToParcel writes int, int, int,
 * Parcelable, int, and the private constructor reads in that same order.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.foundation.vo.LatLon;

public class OnRouteEdgeInfo implements Parcelable {
    private int segIndex;
    private int edgeIndex;
    private int edgeId;
    private LatLon location;
    private int distance;

    public int getSegIndex() {
        return segIndex;
    }

    public void setSegIndex(int segIndex) {
        this.segIndex = segIndex;
    }

    public int getEdgeIndex() {
        return edgeIndex;
    }

    public void setEdgeIndex(int edgeIndex) {
        this.edgeIndex = edgeIndex;
    }

    public int getEdgeId() {
        return edgeId;
    }

    public void setEdgeId(int edgeId) {
        this.edgeId = edgeId;
    }

    public LatLon getLocation() {
        return location;
    }

    public void setLocation(LatLon location) {
        this.location = location;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * A default instance has all ints at 0 and a null location. The null location still parcels,
     * because writeParcelable handles null.
     */
    public OnRouteEdgeInfo() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(segIndex);
        dest.writeInt(edgeIndex);
        dest.writeInt(edgeId);
        dest.writeParcelable(location, flags);
        dest.writeInt(distance);
    }

    public static final Parcelable.Creator<OnRouteEdgeInfo> CREATOR = new Parcelable.Creator<OnRouteEdgeInfo>() {
        @Override
        public OnRouteEdgeInfo createFromParcel(Parcel in) {
            return new OnRouteEdgeInfo(in);
        }

        @Override
        public OnRouteEdgeInfo[] newArray(int size) {
            return new OnRouteEdgeInfo[size];
        }
    };

    /**
     * This must stay in step with writeToParcel. The location is read with LatLon's class loader
     * so that its stored class name resolves.
     */
    private OnRouteEdgeInfo(Parcel in) {
        segIndex = in.readInt();
        edgeIndex = in.readInt();
        edgeId = in.readInt();
        location = in.readParcelable(LatLon.class.getClassLoader());
        distance = in.readInt();
    }
}
