/*
 * Holds traffic-related options (a reroute mode byte, an alert flag and a list of incident type
 * strings) and moves them between processes as a Parcelable. writeToParcel and the private Parcel
 * constructor must keep the same field order, an int for the flag, then a byte, then the string
 * list, or reading will shift every later field.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

public class TrafficSettings implements Parcelable {
    public static final byte REROUTE_MODE_AUTO = 0;
    public static final byte REROUTE_MODE_MANUAL = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface RerouteMode {
    }

    /**
     * Starts at -1, which is neither REROUTE_MODE_AUTO (0) nor REROUTE_MODE_MANUAL (1), so an
     * unset mode can be told apart from a chosen one.
     */
    private byte rerouteMode = -1;
    private boolean trafficAlertEnabled;
    /**
     * Created at declaration because the Parcel constructor fills this existing list through
     * readStringList instead of making a new one.
     */
    private List<String> rerouteIncidentTypes = new ArrayList<>();

    public TrafficSettings() {
    }

    public byte getRerouteMode() {
        return rerouteMode;
    }

    public void setRerouteMode(byte rerouteMode) {
        this.rerouteMode = rerouteMode;
    }

    public boolean isTrafficAlertEnabled() {
        return trafficAlertEnabled;
    }

    public void setTrafficAlertEnabled(boolean trafficAlertEnabled) {
        this.trafficAlertEnabled = trafficAlertEnabled;
    }

    public List<String> getRerouteIncidentTypes() {
        return rerouteIncidentTypes;
    }

    public void setRerouteIncidentTypes(List<String> rerouteIncidentTypes) {
        this.rerouteIncidentTypes = rerouteIncidentTypes;
    }

    private TrafficSettings(Parcel in){
        // Any non-zero int reads as true; writeToParcel only writes 1 or 0.
        trafficAlertEnabled = (in.readInt() != 0);
        rerouteMode = in.readByte();
        in.readStringList(rerouteIncidentTypes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(trafficAlertEnabled ? 1 : 0);
        out.writeByte(rerouteMode);
        out.writeStringList(rerouteIncidentTypes);
    }

    public static Parcelable.Creator<TrafficSettings> CREATOR = new Parcelable.Creator<TrafficSettings>() {

        @Override
        public TrafficSettings createFromParcel(Parcel source) {
            return new TrafficSettings(source);
        }

        @Override
        public TrafficSettings[] newArray(int size) {
            return new TrafficSettings[size];
        }
    };
}
