package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * a class used for picking the segments from a current route. The traffic incident shall
 * only be detected on those segments
 */
public class TrafficRouteInfo implements Parcelable {

	/**
	 * the active route id
	 */
	private String routeId;
	/**
	 * from which segment index for current route
	 */
	private int fromSegmentIndex;
	/**
	 * to which segment for current route
	 */
	private int toSegmentIndex;
	/**
	 * the segments to be detected for traffic incident
	 */
	private List<TrafficSegment> trafficSegmentList;

	/**
	 * Starts with an empty segment list, so getTrafficSegmentList returns non-null until a setter
	 * replaces it.
	 */
	public TrafficRouteInfo() {
		trafficSegmentList = new ArrayList<TrafficSegment>();
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them: route id, from index, to index,
	 * then segments. A change to either method must be made in the other too.
	 */
	private TrafficRouteInfo(Parcel in) {
		routeId = in.readString();
		fromSegmentIndex = in.readInt();
		toSegmentIndex = in.readInt();
		// readTypedList fills a list it is given rather than creating one, so an empty list must
		// exist first.
		trafficSegmentList = new ArrayList<TrafficSegment>();
		in.readTypedList(trafficSegmentList, TrafficSegment.CREATOR);
	}

	public int getFromSegmentIndex() {
		return fromSegmentIndex;
	}

	public void setFromSegmentIndex(int fromSegmentIndex) {
		this.fromSegmentIndex = fromSegmentIndex;
	}

	public int getToSegmentIndex() {
		return toSegmentIndex;
	}

	public void setToSegmentIndex(int toSegmentIndex) {
		this.toSegmentIndex = toSegmentIndex;
	}

	public List<TrafficSegment> getTrafficSegmentList() {
		return trafficSegmentList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here and in what gets
	 * parcelled.
	 */
	public void setTrafficSegmentList(List<TrafficSegment> trafficSegmentList) {
		this.trafficSegmentList = trafficSegmentList;
	}

	public String getRouteId() {
		return routeId;
	}

	public void setRouteId(String routeId) {
		this.routeId = routeId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(routeId);
		dest.writeInt(fromSegmentIndex);
		dest.writeInt(toSegmentIndex);
		dest.writeTypedList(trafficSegmentList);
	}

	public static final Creator<TrafficRouteInfo> CREATOR = new Creator<TrafficRouteInfo>() {
		@Override
		public TrafficRouteInfo createFromParcel(Parcel in) {
			return new TrafficRouteInfo(in);
		}

		@Override
		public TrafficRouteInfo[] newArray(int size) {
			return new TrafficRouteInfo[size];
		}
	};
}
