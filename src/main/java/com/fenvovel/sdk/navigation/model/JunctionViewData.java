/*
 * Holds the data for a junction view: a flag for whether a signboard is shown, PNG bytes, a
 * condition id and a sign-as-real byte array. writeToParcel and the Parcel constructor both keep
 * the order flag, PNG bytes, condition id, sign-as-real bytes.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class JunctionViewData implements Parcelable{
    /**
     * whether the signboard is shown
     */
    private boolean signBoardShown;

    /** PNG image data */
    private byte[] pngData;

    /** associated condition id */
    private String conditionId;

    /** sign-as-real image data */
    private byte[] signAsRealData;

    public JunctionViewData(){

    }


    private JunctionViewData(Parcel in) {
        // The flag travels as an int, 1 for true and 0 for false, and only the value 1 turns back
        // into true.
        signBoardShown = in.readInt() == 1;
        // createByteArray allocates a new array from what writeByteArray wrote and returns null
        // when null was written, so a missing image stays missing.
        pngData = in.createByteArray();
        conditionId = in.readString();
        signAsRealData = in.createByteArray();
    }

    public byte[] getSignAsRealData() {
        return signAsRealData;
    }

    public void setSignAsRealData(byte[] signAsRealData) {
        this.signAsRealData = signAsRealData;
    }

    public boolean isSignBoardShown() {
        return signBoardShown;
    }

    public void setSignBoardShown(boolean signBoardShown) {
        this.signBoardShown = signBoardShown;
    }

    public byte[] getPngData() {
        // Returns the stored array itself, not a copy, so writing into the result changes this
        // object.
        return pngData;
    }

    public void setPngData(byte[] pngData) {
        this.pngData = pngData;
    }


    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(isSignBoardShown() ? 1: 0);
        dest.writeByteArray(getPngData());
        dest.writeString(conditionId);
        dest.writeByteArray(getSignAsRealData());
    }

    public static final Creator<JunctionViewData> CREATOR = new Creator<JunctionViewData>() {
        @Override
        public JunctionViewData createFromParcel(Parcel source) {
            return new JunctionViewData(source);
        }

        @Override
        public JunctionViewData[] newArray(int size) {
            return new JunctionViewData[size];
        }
    };
}
