package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Speed and distance data for one edge of the primary route, sent across a Parcel.
 */
public class TravellingEdgeInfo implements Parcelable {

	/**
	 * the edge in the primary route for which the speed info is to be relayed
	 */
	private EdgeIdInfo edgeIdInfo;
	/**
	 * the distance travelled(in meters) piecewise over current route
	 */
	private double travelledDistance;
	/**
	 * The estimated speed of the vehicle on this segment of the route.
	 */
	private double instanceSpeed;
	/**
	 * the speed which is used by the engine for time travel calculations.
	 */
	private double assumedSpeed;
	/**
	 * the speed information according to traffic conditions.
	 */
	private double trafficSpeed;

	/**
	 * Until set, the edge is null and all speeds and the distance are 0.0.
	 */
	public TravellingEdgeInfo() {

	}

	/**
	 * Order is edge id, assumed, instance, traffic, then travelled distance. It follows
	 * writeToParcel, not the order the fields are declared in.
	 */
	private TravellingEdgeInfo(Parcel in) {
		// The EdgeIdInfo class loader lets readParcelable find the class named in the parcel. A
		// null edge written by writeParcelable reads back as null.
		edgeIdInfo = in.readParcelable(EdgeIdInfo.class.getClassLoader());
		assumedSpeed = in.readDouble();
		instanceSpeed = in.readDouble();
		trafficSpeed = in.readDouble();
		travelledDistance = in.readDouble();
	}

	public EdgeIdInfo getEdgeIdInfo() {
		return edgeIdInfo;
	}

	public void setEdgeIdInfo(EdgeIdInfo edgeIdInfo) {
		this.edgeIdInfo = edgeIdInfo;
	}

	public double getTravelledDistance() {
		return travelledDistance;
	}

	public void setTravelledDistance(double travelledDistance) {
		this.travelledDistance = travelledDistance;
	}

	public double getInstanceSpeed() {
		return instanceSpeed;
	}

	public void setInstanceSpeed(double instanceSpeed) {
		this.instanceSpeed = instanceSpeed;
	}

	public double getAssumedSpeed() {
		return assumedSpeed;
	}

	public void setAssumedSpeed(double assumedSpeed) {
		this.assumedSpeed = assumedSpeed;
	}

	public double getTrafficSpeed() {
		return trafficSpeed;
	}

	public void setTrafficSpeed(double trafficSpeed) {
		this.trafficSpeed = trafficSpeed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeParcelable records the class name ahead of the data, which the reader resolves with
		// the class loader.
		dest.writeParcelable(getEdgeIdInfo(), flags);
		dest.writeDouble(getAssumedSpeed());
		dest.writeDouble(getInstanceSpeed());
		dest.writeDouble(getTrafficSpeed());
		dest.writeDouble(getTravelledDistance());
	}

	public static Parcelable.Creator<TravellingEdgeInfo> CREATOR = new Parcelable.Creator<TravellingEdgeInfo>() {
		@Override
		public TravellingEdgeInfo createFromParcel(Parcel source) {
			return new TravellingEdgeInfo(source);
		}

		@Override
		public TravellingEdgeInfo[] newArray(int size) {
			return new TravellingEdgeInfo[size];
		}
	};
}
