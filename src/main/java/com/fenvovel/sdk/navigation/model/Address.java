/*
 * A plain Parcelable value of twelve optional strings. writeToParcel and the private Parcel
 * constructor must list the fields in the same order, since the parcel carries no field names.
 * CREATOR is how Android rebuilds an address from that parcel. No equals or hashCode is defined,
 * so two addresses with the same text are still different objects.
 */
package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The postal address of a waypoint. Every field is null until set.
 */
public class Address implements Parcelable {

    private String houseNumber;
    private String street;
    private String crossStreet;
    private String suite;
    private String subStreet;
    private String subLocality;
    private String locality;
    private String city;
    private String county;
    private String state;
    private String postalCode;
    private String formattedAddress;

    /**
     * Leaves every field null; the Parcel constructor is private, so outside code gets instances
     * only from here or from CREATOR.
     */
    public Address() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Address(Parcel in) {
        // Every field is a string, so reading in a different order than writeToParcel does not
        // fail; the values just land in the wrong fields. A new field must be added at the same
        // position in both methods.
        houseNumber = in.readString();
        street = in.readString();
        crossStreet = in.readString();
        suite = in.readString();
        subStreet = in.readString();
        subLocality = in.readString();
        locality = in.readString();
        city = in.readString();
        county = in.readString();
        state = in.readString();
        postalCode = in.readString();
        formattedAddress = in.readString();
    }

    public String getHouseNumber() {
        return houseNumber;
    }

    public void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public String getSuite() {
        return suite;
    }

    public void setSuite(String suite) {
        this.suite = suite;
    }

    public String getSubStreet() {
        return subStreet;
    }

    public void setSubStreet(String subStreet) {
        this.subStreet = subStreet;
    }

    public String getSubLocality() {
        return subLocality;
    }

    public void setSubLocality(String subLocality) {
        this.subLocality = subLocality;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    @Override
    public int describeContents() {
        // 0 because nothing here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString handles null and readString gives null back, so unset fields survive a round
        // trip unchanged.
        dest.writeString(houseNumber);
        dest.writeString(street);
        dest.writeString(crossStreet);
        dest.writeString(suite);
        dest.writeString(subStreet);
        dest.writeString(subLocality);
        dest.writeString(locality);
        dest.writeString(city);
        dest.writeString(county);
        dest.writeString(state);
        dest.writeString(postalCode);
        dest.writeString(formattedAddress);
    }

    /**
     * Android looks up a public static field named CREATOR when unparcelling, so the name must
     * stay.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            // Returns an array of nulls for the framework to fill.
            return new Address[size];
        }
    };
}
