/*
 * Wraps one guidance view for a route segment. A type byte chooses between an intersection view
 * and a junction view, and the data objects are held next to the segment index. Both data objects
 * are nested Parcelables, written after the type and the segment index and read back in that same
 * order.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JunctionViewInfo implements Parcelable {

    public static final byte TYPE_INTERSECTION_VIEW = 1;
    public static final byte TYPE_JUNCTION_VIEW = 2;
    /**
     * type starts at Constants.NOT_SET_VALUE until setType assigns a value such as
     * TYPE_INTERSECTION_VIEW or TYPE_JUNCTION_VIEW. No code here ties it to which data object is
     * set, and the setters accept any combination.
     */
    private byte type = Constants.NOT_SET_VALUE;
    private int segmentIndex;
    private InterSectionViewData interSectionViewData;
    private JunctionViewData junctionViewData;

    public JunctionViewInfo() {

    }

    private JunctionViewInfo(Parcel in) {
        type = in.readByte();
        segmentIndex = in.readInt();
        // writeParcelable writes a null marker for a missing object and readParcelable returns
        // null for it, so a data object that was not set comes back null. Each read passes its own
        // class loader so the nested CREATOR can be found.
        interSectionViewData = in.readParcelable(InterSectionViewData.class.getClassLoader());
        junctionViewData = in.readParcelable(JunctionViewData.class.getClassLoader());
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(int segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public InterSectionViewData getInterSectionViewData() {
        return interSectionViewData;
    }

    public void setInterSectionViewData(InterSectionViewData interSectionViewData) {
        this.interSectionViewData = interSectionViewData;
    }

    public JunctionViewData getJunctionViewData() {
        return junctionViewData;
    }

    public void setJunctionViewData(JunctionViewData junctionViewData) {
        this.junctionViewData = junctionViewData;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(type);
        dest.writeInt(segmentIndex);
        dest.writeParcelable(interSectionViewData, flags);
        dest.writeParcelable(junctionViewData, flags);
    }

    public static final Parcelable.Creator<JunctionViewInfo> CREATOR
            = new Parcelable.Creator<JunctionViewInfo>() {
        public JunctionViewInfo createFromParcel(Parcel in) {
            return new JunctionViewInfo(in);
        }
        public JunctionViewInfo[] newArray(int size) {
            return new JunctionViewInfo[size];
        }
    };
}
