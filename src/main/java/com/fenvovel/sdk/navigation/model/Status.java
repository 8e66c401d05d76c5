/*
 * Result codes for navigation calls, each tied to a numeric value. General errors use 0 to 5,
 * route and guidance errors use 100 to 105, and service errors use 1024 to 1027.
 */
package com.fenvovel.sdk.navigation.model;

public enum Status {
    Successful(0),
    UnknownError(1),
    InvalidParameter(2),
    InvalidRequest(3),
    NetworkNotConnected(4),
    DataNotFound(5),

    RouteGenerateFailed(100),
    GuidanceGenerateFailed(101),
    InvalidDestination(102),
    OriginAndDestinationTooClose(103),
    NoNavigationSessionActivated(104),
    RouteNotFound(105),

    ServiceNotAvailable(1024),
    ServiceInitializationFailed(1025),
    ServiceAbnormalExit(1026),
    ServiceFeatureNotSupport(1027);

    private int value = -1;

    Status(int value) {
        this.value = value;
    }

    /**
     * Looks up the constant with the given numeric code. An unknown code, such as 6 or 200,
     * returns ServiceNotAvailable rather than null, so callers always get a constant.
     */
    public static Status valueOf(int value) {
        for (Status r : values()) {
            if (r.value == value) {
                return r;
            }
        }
        return ServiceNotAvailable;
    }

    public int getValue() {
        return this.value;
    }

}
