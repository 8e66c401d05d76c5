package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ExitLabelInfo uses to record exit labels information
 */
public class ExitLabelInfo implements Parcelable {
    /**
     * The label of exit.
     */
    private String label;

    /**
     * service type of exit label
     * <p>
     * values: EXIT_TYPE_OFFICIAL EXIT_TYPE_ALIAS EXIT_TYPE_ROAD_NUMBER EXIT_TYPE_PLACE
     */
    private byte exitType;

    /**
     * Constant value of exit labels type
     * <p>
     * The exit is official exit
     */
    public static final int EXIT_TYPE_OFFICIAL = 0;

    /**
     * The exit is ALIAS exit
     */
    public static final int EXIT_TYPE_ALIAS = 1;

    /**
     * The exit is road number exit
     */
    public static final int EXIT_TYPE_ROAD_NUMBER = 2;

    /**
     * The exit is place exit
     */
    public static final int EXIT_TYPE_PLACE = 3;

    /**
     * The exit is normal exit
     */
    public static final int EXIT_TYPE_NORMAL = 4;

    /**
     * The exit is rest area exit
     */
    public static final int EXIT_TYPE_REST_AREA = 5;

    public static final Creator<ExitLabelInfo> CREATOR = new Creator<ExitLabelInfo>() {

        @Override
        public ExitLabelInfo createFromParcel(Parcel in) {
            return new ExitLabelInfo(in);
        }

        @Override
        public ExitLabelInfo[] newArray(int size) {
            return new ExitLabelInfo[size];
        }
    };

    /**
     * Reads label, then exitType, matching the order in writeToParcel.
     */
    private ExitLabelInfo(Parcel in) {
        this.label = in.readString();
        // exitType is a byte, while the EXIT_TYPE_* constants are ints. Their values 0 to 5 fit in
        // a byte but need a cast when passed to setExitType.
        this.exitType = in.readByte();
    }

    /**
     * The constructor of exit label information
     */
    public ExitLabelInfo() {
    }

    /**
     * the getter of the label info
     *
     * @return the label info
     */
    public String getLabel() {
        return label;
    }

    /**
     * the setter of label
     *
     * @param label the label info
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * the getter of the exit type
     *
     * @return the exit type
     */
    public byte getExitType() {
        return exitType;
    }

    /**
     * the setter of the exit type
     *
     * @param exitType the exit type
     */
    public void setExitType(byte exitType) {
        this.exitType = exitType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the Parcel constructor: label first, then exitType as one byte.
        dest.writeString(this.label);
        dest.writeByte(this.exitType);
    }
}
