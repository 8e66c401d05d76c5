/*
 * Holds the result of SDK setup, a status plus five version and region strings, and carries it
 * through Android Parcels. writeToParcel and the private constructor used by CREATOR must keep the
 * same field order: status name, application version, native library version, SDK version, data
 * version, then region.
 */
package com.fenvovel.sdk.map;

import android.os.Parcel;
import android.os.Parcelable;

public class SdkInitialization implements Parcelable {
    /**
     * Starts as None until set, so a fresh instance reports no setup result.
     */
    private InitStatus initStatus = InitStatus.None;
    private String sdkVersion;
    private String dataVersion;
    private String region;
    private String applicationVersion;
    private String cppLibVersion;

    public SdkInitialization() {
    }

    private SdkInitialization(Parcel in) {
        // The status travels as its constant name, and valueOf throws IllegalArgumentException if
        // the name matches no constant, so renaming a constant breaks reading.
        this.initStatus = InitStatus.valueOf(in.readString());
        this.applicationVersion = in.readString();
        this.cppLibVersion = in.readString();
        this.sdkVersion = in.readString();
        this.dataVersion = in.readString();
        this.region = in.readString();
    }

    public InitStatus getInitStatus() {
        return this.initStatus;
    }

    public void setInitStatus(InitStatus status) {
        // A null status makes writeToParcel throw, since it calls name() on this field.
        this.initStatus = status;
    }

    public String getSdkVersion() {
        return this.sdkVersion;
    }

    public void setSdkVersion(String version) {
        this.sdkVersion = version;
    }

    public String getDataVersion() {
        return this.dataVersion;
    }

    public void setDataVersion(String version) {
        this.dataVersion = version;
    }

    public String getRegion() {
        return this.region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getApplicationVersion() {
        return this.applicationVersion;
    }

    public void setApplicationVersion(String appVersion) {
        this.applicationVersion = appVersion;
    }

    public String getCPPLibVersion() {
        return this.cppLibVersion;
    }

    public void setCPPLibVersion(String version) {
        this.cppLibVersion = version;
    }

    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.initStatus.name());
        dest.writeString(this.applicationVersion);
        dest.writeString(this.cppLibVersion);
        dest.writeString(this.sdkVersion);
        dest.writeString(this.dataVersion);
        dest.writeString(this.region);
    }

    public static final Creator<SdkInitialization> CREATOR = new Creator<SdkInitialization>() {
        @Override
        public SdkInitialization createFromParcel(Parcel source) {
            return new SdkInitialization(source);
        }

        @Override
        public SdkInitialization[] newArray(int size) {
            // Every element of the new array starts null.
            return new SdkInitialization[size];
        }
    };

    public enum InitStatus {
        None,
        Successful,
        Failed
    }
}
