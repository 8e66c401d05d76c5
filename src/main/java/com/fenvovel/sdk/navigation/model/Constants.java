package com.fenvovel.sdk.navigation.model;

/**
 * Constants uses to record basic constants
 */
public class Constants {

    /**
     * The byte of not set value
     */
    public static final byte NOT_SET_VALUE = (byte)0xFF;
}
