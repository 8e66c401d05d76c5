package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * a segment of the current route to be checked for traffic incidents
 */
public class TrafficSegment implements Parcelable {

	/**
	 * single segment to be detected on traffic incident
	 */
	private int index;
	/**
	 * the edgeInfo list for this segment; one segment may contain more than one edge.
	 */
	private List<TrafficEdge> trafficEdgeList;

	/**
	 * The edge list starts empty rather than null.
	 */
	public TrafficSegment() {
		trafficEdgeList = new ArrayList<TrafficEdge>();
	}

	/**
	 * Read order must stay index first, then edges, matching writeToParcel.
	 */
	private TrafficSegment(Parcel in) {
		index = in.readInt();
		// readTypedList needs an existing list to fill.
		trafficEdgeList = new ArrayList<TrafficEdge>();
		in.readTypedList(trafficEdgeList, TrafficEdge.CREATOR);
	}

	public List<TrafficEdge> getTrafficEdgeList() {
		return trafficEdgeList;
	}

	public void setTrafficEdgeList(List<TrafficEdge> trafficEdgeList) {
		this.trafficEdgeList = trafficEdgeList;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(index);
		dest.writeTypedList(trafficEdgeList);
	}

	public static final Creator<TrafficSegment> CREATOR = new Creator<TrafficSegment>() {

		@Override
		public TrafficSegment createFromParcel(Parcel in) {
			return new TrafficSegment(in);
		}

		@Override
		public TrafficSegment[] newArray(int size) {
			return new TrafficSegment[size];
		}
	};
}
