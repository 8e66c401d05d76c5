/*
 * Describes one lane with two byte codes: its arrow pattern from the LANE_PATTERN_* set, and which
 * of its directions is highlighted from the HIGHLIGHTED_* set. A Parcel carries the pattern byte
 * first and the highlighted byte second.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LaneInfo implements Parcelable{
    /**
     * The highlight codes run from 1 to 6 and share their values with LANE_PATTERN codes 1 to 6,
     * so a bare byte has no meaning unless you know which field it came from. For example, 3 is
     * HIGHLIGHTED_LEFT_LANE but also LANE_PATTERN_CONTINUE_AND_LEFT.
     */
    public static final byte HIGHLIGHTED_NONE_LANE = 1;

    public static final byte HIGHLIGHTED_CONTINUE_LANE = 2;

    public static final byte HIGHLIGHTED_LEFT_LANE = 3;

    public static final byte HIGHLIGHTED_RIGHT_LANE = 4;

    public static final byte HIGHLIGHTED_LEFT_U_TURN_LANE = 5;

    public static final byte HIGHLIGHTED_RIGHT_U_TURN_LANE = 6;

    /**
     * The pattern codes run from 1 to 12 with no gaps.
     */
    public static final byte LANE_PATTERN_NONE = 1;

    public static final byte LANE_PATTERN_CONTINUE = 2;

    public static final byte LANE_PATTERN_CONTINUE_AND_LEFT = 3;

    public static final byte LANE_PATTERN_CONTINUE_AND_RIGHT = 4;

    public static final byte LANE_PATTERN_LEFT = 5;

    public static final byte LANE_PATTERN_RIGHT = 6;

    public static final byte LANE_PATTERN_LEFT_U_TURN = 7;

    public static final byte LANE_PATTERN_RIGHT_U_TURN = 8;

    public static final byte LANE_PATTERN_LEFT_AND_RIGHT = 9;

    public static final byte LANE_PATTERN_LEFT_AND_LEFT_U_TURN = 10;

    public static final byte LANE_PATTERN_RIGHT_AND_RIGHT_U_TURN = 11;

    public static final byte LANE_PATTERN_CONTINUE_AND_LEFT_AND_RIGHT = 12;

    /** lane type, one of the LANE_PATTERN_* values */
    private byte lanePattern = Constants.NOT_SET_VALUE;

    /**
     * highlighted lane, one of the HIGHLIGHTED_* values
     */
    private byte highlightedLane = Constants.NOT_SET_VALUE;

    public LaneInfo() {

    }

    private LaneInfo(Parcel in) {
        // Reads the two bytes in the order they were written. Neither value is range-checked, so
        // any byte, including the not-set marker, comes back unchanged.
        lanePattern = in.readByte();
        highlightedLane = in.readByte();
    }

    public byte getLanePattern() {
        return lanePattern;
    }

    /**
     * Accepts any byte, because nothing limits the value to the constants above; the same holds
     * for setHighlightedLane.
     */
    public void setLanePattern(byte lanePattern) {
        this.lanePattern = lanePattern;
    }

    public byte getHighlightedLane() {
        return highlightedLane;
    }

    public void setHighlightedLane(byte highlightedLane) {
        this.highlightedLane = highlightedLane;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(lanePattern);
        dest.writeByte(highlightedLane);
    }

    public static final Parcelable.Creator<LaneInfo> CREATOR
            = new Parcelable.Creator<LaneInfo>() {
        public LaneInfo createFromParcel(Parcel in) {
            return new LaneInfo(in);
        }
        public LaneInfo[] newArray(int size) {
            return new LaneInfo[size];
        }
    };

}
