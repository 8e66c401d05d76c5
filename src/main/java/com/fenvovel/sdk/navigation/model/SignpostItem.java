/*
 * One signpost entry, holding a type (toward, branch or exit), a category (place, official or road
 * number) and a display name. It is parceled as two bytes followed by a string.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SignpostItem implements Parcelable {
    public static final byte SIGNPOST_TYPE_TOWARD = 0;
    public static final byte SIGNPOST_TYPE_BRANCH = 1;
    public static final byte SIGNPOST_TYPE_EXIT = 2;
    public static final byte SIGNPOST_CATEGORY_PLACE = 0;
    public static final byte SIGNPOST_CATEGORY_OFFICIAL = 1;
    public static final byte SIGNPOST_CATEGORY_ROAD_NUMBER = 2;
    /**
     * The -1 defaults match none of the type or category constants, so an item never set can be
     * recognized.
     */
    private byte signpostType = -1;
    private byte signpostCategory = -1;
    private String name;

    public SignpostItem() {

    }

    /**
     * Reads the type byte, then the category byte, then the name, in the same order writeToParcel
     * uses.
     */
    private SignpostItem(Parcel in) {
        signpostType = in.readByte();
        signpostCategory = in.readByte();
        name = in.readString();
    }

    /**
     * Returns the stored byte as is, and setType does not check it against the SIGNPOST_TYPE
     * constants.
     */
    public byte getType() {
        return signpostType;
    }

    public void setType(byte type) {
        this.signpostType = type;
    }

    public byte getCategory() {
        return signpostCategory;
    }

    public void setCategory(byte category) {
        this.signpostCategory = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte(signpostType);
        parcel.writeByte(signpostCategory);
        parcel.writeString(name);
    }

    /**
     * Required by the Parcelable contract, and it rebuilds items through the private constructor.
     */
    public static final Parcelable.Creator<SignpostItem> CREATOR
            = new Parcelable.Creator<SignpostItem>() {
        public SignpostItem createFromParcel(Parcel in) {
            return new SignpostItem(in);
        }

        public SignpostItem[] newArray(int size) {
            return new SignpostItem[size];
        }
    };
}
