package com.fenvovel.sdk.logshed;

/**
 * Various constant values and keys used by Developers' API events.
 *
 */
public class LogShedEventsConstants {
    /**the key for the action attribute of a logged event*/
    public static final String ACTION = "action";
    /**the key for the trigger attribute of a logged event*/
    public static final String TRIGGER = "trigger";

    /**the event type logged when map style changes*/
    public static final String MAP_STYLE_DIMENSION_EVENT = "MAP_STYLE_DIMENSION";
    /**the event schema logged when map style changes*/
    public static final String MAP_STYLE_DIMENSION_SCHEMA = "MapStyleDimension";

    /**the event type logged when day/night style changes*/
    public static final String MAP_COLORS_EVENT = "MAP_COLORS";
    /**the event schema logged when day/night style changes*/
    public static final String MAP_COLORS_SCHEMA = "MapColors";

    /**the event type logged when user interacts with the map options*/
    public static final String MAP_OPTIONS_EVENT = "MAP_OPTIONS";
    /**the event schema logged when user interacts with the map options*/
    public static final String MAP_OPTIONS_SCHEMA = "MapOptions";

    /**the event type logged for route options*/
    public static final String ROUTE_OPTIONS_EVENT = "ROUTE_OPTIONS";
    /**the event schema logged for route options*/
    public static final String ROUTE_OPTIONS_SCHEMA = "RouteOptions";

    /**the event type logged when a route is calculated or changed*/
    public static final String ROUTE_EVENT = "ROUTE";
    /**the event schema logged when a route is calculated or changed*/
    public static final String ROUTE_SCHEMA = "Route";

    /**the event type logged when navigation starts*/
    public static final String NAVIGATION_START_EVENT = "NAV_START";
    /**the event schema logged when navigation starts*/
    public static final String NAVIGATION_START_SCHEMA = "NavStart";

    /**the event type logged when navigation ends*/
    public static final String NAVIGATION_END_EVENT = "NAV_END";
    /**the event schema logged when navigation ends*/
    public static final String NAVIGATION_END_SCHEMA = "NavEnd";

    /**the string value assigned to the 2D orientation mode */
    public static final String _2D_ORIENTATION_MODE = "2D";
    /**the string value assigned to the 3D orientation mode */
    public static final String _3D_ORIENTATION_MODE = "3D";

    /**The string value assigned to the day style */
    public static final String DAY_STYLE = "day";
    /**The string value assigned to the night style */
    public static final String NIGHT_STYLE = "night";

    /**Maps version*/
    public static final String MAPS_VERSION = "20160121";

    /**value used to express enabled state of a map option*/
    public static final String ON_OPTION = "on";

    /**value used to express disabled state of a map option*/
    public static final String OFF_OPTION = "off";

    /**key for the route avoid highways option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_HIGHWAY ="avoid_highway";
    /**key for the route avoid toll roads option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_TOLLS ="avoid_tolls";
    /**key for the route avoid ferries option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_FERRIES ="avoid_ferries";
    /**key for the route avoid HOV lanes option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_HOV_LANES ="avoid_hov_lanes";
    /**key for the route try to avoid traffic option: values are full,eta,overview*/
    public static final String ROUTE_OPTION_AVOID_TRAFFIC ="traffic_setting";
    /**key for the route avoid car trains option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_CAR_TRAIN ="avoid_car_train";
    /**key for the route avoid unpaved roads option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_UNPAVED_ROAD ="avoid_unpaved_roads";
    /**key for the route avoid tunnels option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_TUNNEL ="avoid_tunnel";
    /**key for the route avoid u-turns option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_UTURN ="avoid_uturn";
    /**key for the route avoid country borders option: values are on,off*/
    public static final String ROUTE_OPTION_AVOID_COUNTRY_BORDER ="avoid_country_borders";
    /**key for the route mode option: values are car bus train ecar*/
    public static final String ROUTE_MODE ="mode";

    /*route outputs definitions*/
    /**The string value assigned to the full output format*/
    public static final String ROUTE_OUTPUT_FULL = "full";
    /**The string value assigned to the eta output format*/
    public static final String ROUTE_OUTPUT_ETA = "eta";
    /**The string value assigned to the overview output format*/
    public static final String ROUTE_OUTPUT_OVERVIEW = "overview";

    /**Parent route id -> the id of the original route before detour*/
    public static final String PARENT_ROUTE_ID = "parent_route_id";

    /**boolean value indicating whether traffic incidents are enabled*/
    public static final String TRAFFIC_INCIDENTS = "Traffic_incidents";

    /**boolean value indicating whether traffic flow is enabled*/
    public static final String TRAFFIC_FLOW = "Traffic_flow";

    /**boolean value indicating whether 3D buildings are enabled*/
    public static final String _3D_BULDINGS = "3D Buildings";

    /**boolean value indicating wheter terrain elevation is enabled*/
    public static final String TERRAIN = "Terrain";

    /**enabled string message*/
    public static final String ENABLED = "Enabled";

    /**disabled string message*/
    public static final String DISABLED = "Disabled";

    /**the origin latitude for the route*/
    public static final String ORIGIN_LATITUDE = "origin_lat";
    /**the origin longitude for the route*/
    public static final String ORIGIN_LONGITUDE = "origin_lon";
    /**the destination latitude for the route*/
    public static final String DESTINATION_LATITUDE = "dest_lat";
    /**the destination longitude for the route*/
    public static final String DESTINATION_LONGITUDE = "dest_lon";
    /**the estimated distance to arrive at the destination*/
    public static final String ESTIMATED_DISTANCE_TO_DESTINATION = "distance";
    /**the estimated time of arrival for the route*/
    public static final String ESTIMATED_TIME_OF_ARRIVAL = "eta";

    /**the actual distance travelled for this route*/
    public static final String ACTUAL_DISTANCE_TO_DESTINATION = "distance";
    /**the actual time of arrival for the route*/
    public static final String ACTUAL_TIME_OF_ARRIVAL = "eta";

    /**the key for the route type*/
    public static final String ROUTE_TYPE = "type";

    /**the navigation stop reason: arrival, exit, etc*/
    public static final String NAVIGATION_STOP_REASON = "caused_by";

    /**the navigation stop because destination has been reached value for navigation stop reason*/
    public static final String DESTINATION_ARRIVAL = "Arrival";
    /**the navigation stop because of exit value for navigation stop reason*/
    public static final String NAVIGATION_STOPPED = "Exit";
}
