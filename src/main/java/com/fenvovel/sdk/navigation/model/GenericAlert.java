package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;

/**
 * alert information
 */
public class GenericAlert implements Parcelable {
    /**
     * Codes for alertType. The field starts as Constants.NOT_SET_VALUE, a byte of 0xFF, which
     * matches none of these codes.
     */
    public static final byte ALERT_TYPE_INCIDENT = 0x00;
    public static final byte ALERT_TYPE_SPEED_CAMERA = 0x01;
    public static final byte ALERT_TYPE_WEATHER = 0x02;
    public static final byte ALERT_TYPE_ZONE = 0x03;

    /**
     * alert type, value should be ALERT_TYPE_INCIDENT, ALERT_TYPE_SPEED_CAMERA, ALERT_TYPE_WEATHER, ALERT_TYPE_ZONE
     */
    private byte alertType = Constants.NOT_SET_VALUE;

    /**
     * alert subType
     */
    private AutoSdkServiceNavigation.AlertSubType subType;

    /**
     * the id for the generic alert
     */
    private String id;

    /**
     * the description for the generic alert
     */
    private String description;

    /**
     * the begin location for the generic alert
     */
    private LatLon beginLocation;

    /**
     * the end location for the generic alert
     */
    private LatLon endLocation;

    /**
     * the display location for the generic alert
     */
    private LatLon displayLocation;

    /**
     * Reads fields in exactly the order writeToParcel writes them. Three LatLon fields follow one
     * another, so a reordering would silently swap begin, end and display locations.
     */
    private GenericAlert(Parcel in) {
        this.alertType = in.readByte();
        // subType travels as its protobuf number, with -1 written for null. A generated protobuf
        // enum's valueOf(int) returns null for a number it does not define, so the null comes back
        // as null.
        this.subType = AutoSdkServiceNavigation.AlertSubType.valueOf(in.readInt());
        this.id = in.readString();
        this.description = in.readString();
        this.beginLocation = in.readParcelable(LatLon.class.getClassLoader());
        this.endLocation = in.readParcelable(LatLon.class.getClassLoader());
        this.displayLocation = in.readParcelable(LatLon.class.getClassLoader());
    }

    /**
     * the getter of alert type
     *
     * @return the alert type
     */
    public byte getAlertType() {
        return alertType;
    }

    /**
     * the setter of alert type
     *
     * @param alertType the alert type
     */
    public void setAlertType(byte alertType) {
        this.alertType = alertType;
    }

    /**
     * the getter of sub type
     *
     * @return the sub type
     */
    public AutoSdkServiceNavigation.AlertSubType getSubType() {
        return subType;
    }

    /**
     * the setter of sub type
     *
     * @param subType the sub type
     */
    public void setSubType(AutoSdkServiceNavigation.AlertSubType subType) {
        this.subType = subType;
    }

    /**
     * the getter of the id for alert
     *
     * @return the id for the generic alert
     */
    public String getId() {
        return id;
    }

    /**
     * the setter of the id for alert
     *
     * @param id the id for the generic alert
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * the getter of the description info for alert
     *
     * @return the description info
     */
    public String getDescription() {
        return description;
    }

    /**
     * the setter of the description info for alert
     *
     * @param description the description info
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * the getter of the begin location for alert
     *
     * @return the begin location
     */
    public LatLon getBeginLocation() {
        return beginLocation;
    }

    /**
     * the setter of the begin location for alert
     *
     * @param beginLocation the begin location
     */
    public void setBeginLocation(LatLon beginLocation) {
        this.beginLocation = beginLocation;
    }

    /**
     * the getter of the end location
     *
     * @return the end location
     */
    public LatLon getEndLocation() {
        return endLocation;
    }

    /**
     * the setter of the end location
     *
     * @param endLocation the end location
     */
    public void setEndLocation(LatLon endLocation) {
        this.endLocation = endLocation;
    }

    /**
     * the getter of the display location
     *
     * @return the display location
     */
    public LatLon getDisplayLocation() {
        return displayLocation;
    }

    /**
     * the setter of the display location
     *
     * @param displayLocation the display location
     */
    public void setDisplayLocation(LatLon displayLocation) {
        this.displayLocation = displayLocation;
    }

    public static final Creator<GenericAlert> CREATOR = new Creator<GenericAlert>() {
        @Override
        public GenericAlert createFromParcel(Parcel source) {
            return new GenericAlert(source);
        }

        @Override
        public GenericAlert[] newArray(int size) {
            return new GenericAlert[size];
        }
    };

    /**
     * A new alert starts with alertType NOT_SET_VALUE and every other field null.
     */
    public GenericAlert() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order here is the wire contract read by the private Parcel constructor. alertType
        // must stay a single byte, to match readByte.
        dest.writeByte(this.alertType);
        dest.writeInt(this.subType == null ? -1 : this.subType.getNumber());
        dest.writeString(this.id);
        dest.writeString(this.description);
        dest.writeParcelable(this.beginLocation, flags);
        dest.writeParcelable(this.endLocation, flags);
        dest.writeParcelable(this.displayLocation, flags);
    }
}
