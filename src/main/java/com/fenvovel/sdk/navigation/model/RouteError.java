package com.fenvovel.sdk.navigation.model;

/**
 * Each constant carries a fixed numeric code from 0 to 38. valueOf(int) maps a code back to its
 * constant, so the codes must stay unique.
 */
public enum RouteError {
    /**
     * Unknown reason causes this error
     */
    UNKNOWN(0),
    /**
     * General error
     */
    GENERAL(1),
    /**
     * No memory
     */
    NO_MEMORY(2),
    /**
     * No file space
     */
    NO_FILE_SPACE(3),
    /**
     * Files missing
     */
    FILES_MISSING(4),
    /**
     * Invalid parameter
     */
    INVALID_PARAM(5),
    /**
     * Invalid country
     */
    INVALID_COUNTRY(6),
    /**
     * Invalid state
     */
    INVALID_STATE(7),
    /**
     * Invalid city
     */
    INVALID_CITY(8),
    /**
     * Invalid street
     */
    INVALID_STREET(9),
    /**
     * Invalid cross street
     */
    INVALID_CROSS_STREET(10),
    /**
     * Door number out of range
     */
    DOOR_NR_OUT_OF_RANGE(11),
    /**
     * Door number not exist
     */
    DOOR_NR_NOT_EXIST(12),
    /**
     * Cannot find POI
     */
    CANNOT_FIND_POI(13),
    /**
     * Cannot generate route
     */
    CANNOT_GENERATE_ROUTE(14),
    /**
     * Origin point invalid
     */
    INVALID_ORIGIN(15),
    /**
     * Destination point invalid
     */
    INVALID_DESTINATION(16),
    /**
     * Origin and destination are too close to each other
     */
    ORIGIN_DESTINATION_TOO_CLOSE(17),
    /**
     * Way point invalid
     */
    INVALID_WAYPOINT(18),
    /**
     * Highway invalid
     */
    INVALID_HIGHWAY(19),
    /**
     * Failed to retrieve GPS data
     */
    CANNOT_GET_GPS(20),
    /**
     * Dynamic data not available
     */
    DYNAMIC_DATA_NOT_AVAILABLE(21),
    /**
     * There is no traffic
     */
    NO_TRAFFIC(22),
    /**
     * Traffic information is not valid
     */
    TRAFFIC_NO_LONGER_VALID(23),
    /**
     * Cannot obtain information about the area to avoid
     */
    CANNOT_GET_AVOID_AREA_INFO(24),
    /**
     * Cannot generate the route for the avoid request
     */
    CANNOT_GENERATE_ROUTE_FOR_AVOID(25),
    /**
     * Guidance generation is ongoing
     */
    GUIDANCE_GENERATING_ONGOING(26),
    /**
     * Ambiguous address
     */
    AMBIGUOUS_ADDRESS(27),
    /**
     * Charge point not set
     */
    CHARGE_POINT_NOT_SET(28),
    /**
     * Route operation aborted
     */
    ABORTED(29),
    /**
     * Service not ready
     */
    SERVICE_NOT_READY(30),
    /**
     * Invalid route style
     */
    ROUTE_STYLE_INVALID(31),
    /**
     * Origin connection error
     */
    ORIGIN_CONNECTION(32),
    /**
     * Destination connection failure
     */
    DESTINATION_CONNECTION(33),
    /**
     * Origin prediction failure
     */
    ORIGIN_PREDICT(34),
    /**
     * Routing failure
     */
    ROUTING(35),
    /**
     * Invalid vehicle
     */
    INVALID_VEHICLE(36),
    /**
     * Eco drive update failure
     */
    UPDATE_ECO_DRIVE(37),

    /**
     * Pedestrian route is too long
     */
    PEDESTRIAN_ROUTE_TOO_LONG(38);

    /**
     * Numeric code matched by valueOf(int) and returned by getValue(). Reordering the constants
     * does not change it.
     */
    int value;

    RouteError(int value) {
        this.value = value;
    }

    /**
     * Linear scan over all constants. A code that matches none yields GENERAL, never null. UNKNOWN
     * is returned only for code 0.
     */
    public static RouteError valueOf(int value) {
        for (RouteError routeError : values()) {
            if (routeError.value == value) {
                return routeError;
            }
        }
        // Fallback for unmatched codes such as -1 or 39.
        return GENERAL;
    }

    public int getValue() {
        return value;
    }
}
