/*
 * Defines the unchecked exception the SDK raises when a required setting, listener or navigation
 * state is missing or invalid. Its message doubles as its type, so getMessage and getExceptionType
 * return the same constant string.
 */
package com.fenvovel.sdk.exception;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class InitialiseException extends RuntimeException {

    /**
     * Source-retained StringDef, so lint can flag a constructor call or a getExceptionType result
     * that is not one of the listed constants, while nothing of it reaches the compiled class or
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef(value = {
            EXCEPTION_MAP_LISTENER_NOT_SET,
            EXCEPTION_ROUTE_LISTENER_NOT_SET,
            EXCEPTION_INITIALISE_SETTINGS_NOT_SET,
            EXCEPTION_API_KEY_NOT_SET,
            EXCEPTION_SECRET_API_KEY_NOT_SET,
            EXCEPTION_MAP_DATA_PATH_NOT_SET,
            EXCEPTION_NAVIGATION_STATUS_LISTENER_NOT_SET,
            EXCEPTION_NAVIGATION_ROUTE_LISTENER_NOT_SET,
            EXCEPTION_ROUTE_ID_WAS_NOT_SET,
            EXCEPTION_MAX_NR_OF_WAYPOINTS_EXCEEDED,
            EXCEPTION_NAVIGATION_ALREADY_STARTED,
            EXCEPTION_NAVIGATION_IS_NOT_STARTED,
            EXCEPTION_ROUTE_DESTINATION_NOT_SET,
            EXCEPTION_ROUTE_SETTINGS_NOT_SET,
            EXCEPTION_MAX_ROUTE_NUMBER
    })

    public @interface ExceptionType {

    }


    /**
     * Each constant below is both the user-facing message and the type key, so editing a text
     * changes what callers comparing against the constant will match.
     */
    public static final String EXCEPTION_MAP_LISTENER_NOT_SET = "Map listener has not been set.";
    public static final String EXCEPTION_ROUTE_LISTENER_NOT_SET = "Route listener has not been set.";
    public static final String EXCEPTION_INITIALISE_SETTINGS_NOT_SET = "Initialise settings have not been set.";
    public static final String EXCEPTION_API_KEY_NOT_SET = "Api key has not been set.";
    public static final String EXCEPTION_SECRET_API_KEY_NOT_SET = "Secret api key has not been set.";
    public static final String EXCEPTION_MAP_DATA_PATH_NOT_SET = "Map data path has not been set.";
    public static final String EXCEPTION_NAVIGATION_STATUS_LISTENER_NOT_SET = "Navigation status listener has not been set";
    public static final String EXCEPTION_NAVIGATION_ROUTE_LISTENER_NOT_SET = "Navigation route listener has not been set";
    /**
     * Despite the name, this also covers the empty-string case, not just a missing id.
     */
    public static final String EXCEPTION_ROUTE_ID_WAS_NOT_SET = "Route id is empty or null";
    public static final String EXCEPTION_MAX_NR_OF_WAYPOINTS_EXCEEDED = "The maximum number of waypoints has been exceeded";
    public static final String EXCEPTION_NAVIGATION_ALREADY_STARTED = "A navigation has been already started";
    public static final String EXCEPTION_NAVIGATION_IS_NOT_STARTED = "Navigation has not been started";
    public static final String EXCEPTION_ROUTE_DESTINATION_NOT_SET = "Route destination is null";
    public static final String EXCEPTION_ROUTE_SETTINGS_NOT_SET = "Route settings has not been set";
    public static final String EXCEPTION_MAX_ROUTE_NUMBER = "Maximum routes number cannot be changed during navigation";

    /**
     * Set once from the constructor argument and never changed afterwards.
     */
    private String exceptionType;

    /**
     * Extends RuntimeException, so callers are not forced to catch it; the message is stored
     * unchanged as the type.
     */
    public InitialiseException(@ExceptionType String message) {
        super(message);
        exceptionType = message;
    }

    /**
     * Returns the constructor argument, so a caller can compare it against the constants above to
     * tell the failures apart.
     */
    public @ExceptionType String getExceptionType(){
       return exceptionType;
    }
}
