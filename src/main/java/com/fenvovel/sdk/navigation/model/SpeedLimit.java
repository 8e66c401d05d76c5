/*
 * A speed limit stored as an integer value plus a unit byte that is either UNIT_MPH or UNIT_KPH.
 * It is parceled as an int followed by a byte.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SpeedLimit implements Parcelable {

    public static final byte UNIT_MPH = 0;
    public static final byte UNIT_KPH = 1;

    private int value;
    /**
     * Unit stays -1, matching neither constant, until setUnit is called.
     */
    private byte unit = -1;

    public SpeedLimit() {

    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public byte getUnit() {
        return unit;
    }

    public void setUnit(byte unit) {
        this.unit = unit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads the value first and then the unit, matching writeToParcel.
     */
    private SpeedLimit(Parcel in) {
        value = in.readInt();
        unit = in.readByte();
    }

    public static final Parcelable.Creator<SpeedLimit> CREATOR
            = new Parcelable.Creator<SpeedLimit>() {
        public SpeedLimit createFromParcel(Parcel in) {
            return new SpeedLimit(in);
        }

        public SpeedLimit[] newArray(int size) {
            return new SpeedLimit[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(value);
        parcel.writeByte(unit);
    }
}
