/*
 * Builds analytics events for navigation start and end, route calculation, map display settings
 * and route option changes, and hands each one to the LogShedManager singleton through
 * addLogShedEvent. Every public method first checks that the SDK is initialized and that logging
 * is enabled, so calls made before initialization or with logging off produce nothing at all. Each
 * method creates a LogShedUserEvent from a paired event name and schema constant, adds attributes
 * taken from its argument or read from the NavigationManager, RouteManager and LocationManager
 * singletons, and most also write a debug line. The class keeps no state of its own, so calls are
 * independent, but the values they read are whatever those managers hold at the moment of the
 * call.
 */
package com.fenvovel.sdk.logshed;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.sdk.geo.GeoUtils;
import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.location.MapMatchingPosition;
import com.fenvovel.sdk.logging.Log;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.MapSettings;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.controller.RouteManager;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.WayPoint;

/**
 * Stateless helper: all members are static, so callers use it without an instance and nothing is
 * shared between calls except the manager singletons it reads.
 */
public class LogShedLogger {

    /**
     * Module tag passed to every Log.log call so these debug lines are filed under the SDK module.
     */
    private static final String MODULE = Log.MODULE_SDK;

    /**
     * Reports why navigation stopped, together with the route id, travelled distance and travelled
     * time read from NavigationManager's navigation data; causedBy is stored as given, without any
     * check. The navigation data is fetched again for each attribute and for the log line, and
     * none of those reads is guarded against null.
     */
    public static void logNavigationEndEvent(String causedBy) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.NAVIGATION_END_EVENT, LogShedEventsConstants.NAVIGATION_END_SCHEMA);
            event.addEventAttribute(LogShedEventsConstants.PARENT_ROUTE_ID, NavigationManager.getInstance().getNavigationData().getRouteId());
            event.addEventAttribute(LogShedEventsConstants.NAVIGATION_STOP_REASON, causedBy);
            // Travelled distance is converted with GeoUtils.convertMetersToMiles before storing,
            // while travelled time is stored unconverted.
            event.addEventAttribute(LogShedEventsConstants.ACTUAL_DISTANCE_TO_DESTINATION, GeoUtils.convertMetersToMiles(NavigationManager.getInstance().getNavigationData().getTravelledDistance()));
            event.addEventAttribute(LogShedEventsConstants.ACTUAL_TIME_OF_ARRIVAL, NavigationManager.getInstance().getNavigationData().getTravelledTime());

            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Navigation end event ; route id = " + NavigationManager.getInstance().getNavigationData().getRouteId() + " ; cause = " + causedBy + " ; actual distance arrival = " + GeoUtils.convertMetersToMiles(NavigationManager.getInstance().getNavigationData().getTravelledDistance()) + " ; actual time arrival = " + NavigationManager.getInstance().getNavigationData().getTravelledTime());
            LogShedManager.getInstance().addLogShedEvent(event);
        }
    }

    /**
     * Records a newly calculated route, building the event and the matching debug text side by
     * side so that both contain the same fields. routeInfo is dereferenced without a check. Route
     * style, origin and destination are optional and are added only when present, so the attribute
     * set varies from one event to the next. Estimated distance and time are always added.
     */
    public static void logRouteCalculationEvent(RouteInfo routeInfo) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            StringBuilder logString =
                    new StringBuilder("Calculate route event ; route id = ").append(routeInfo.getRouteId());

            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.ROUTE_EVENT, LogShedEventsConstants.ROUTE_SCHEMA);
            event.addEventAttribute(LogShedEventsConstants.PARENT_ROUTE_ID, routeInfo.getRouteId());

            // Style is stored by enum name; a null style leaves ROUTE_TYPE out instead of failing
            // on name().
            if (routeInfo.getRouteStyle() != null) {
                event.addEventAttribute(LogShedEventsConstants.ROUTE_TYPE, routeInfo.getRouteStyle().name());
                logString.append(" ; route style = ").append(routeInfo.getRouteStyle().name());
            }

            // Origin is the current map-matched vehicle position at the moment of logging, not a
            // point taken from routeInfo; the event gets no origin when there is no match or it
            // has no vehicle location.
            MapMatchingPosition originPosition = LocationManager.getInstance().getMatchedPosition();
            if (originPosition != null && originPosition.getVehicleLocation() != null) {
                event.addEventAttribute(LogShedEventsConstants.ORIGIN_LATITUDE, originPosition.getVehicleLocation().getLatitude());
                event.addEventAttribute(LogShedEventsConstants.ORIGIN_LONGITUDE, originPosition.getVehicleLocation().getLongitude());
                logString.append(" ; current latitude = ").append(originPosition.getVehicleLocation().getLatitude());
                logString.append(" ; current longitude = ").append(originPosition.getVehicleLocation().getLongitude());
            }

            // Destination comes from RouteManager's current route settings, not from routeInfo, so
            // it reflects whatever destination those settings hold when this runs.
            WayPoint destinationPosition = RouteManager.getInstance().getRouteSettings().getDestination();
            if (destinationPosition != null && destinationPosition.getCoordinates() != null) {
                event.addEventAttribute(LogShedEventsConstants.DESTINATION_LATITUDE, destinationPosition.getCoordinates().getLatitude());
                event.addEventAttribute(LogShedEventsConstants.DESTINATION_LONGITUDE, destinationPosition.getCoordinates().getLongitude());
                logString.append(" ; destination latitude = ").append(destinationPosition.getCoordinates().getLatitude());
                logString.append(" ; destination longitude = ").append(destinationPosition.getCoordinates().getLongitude());
            }

            // Estimated distance is converted to miles like the actual distance in the end event;
            // travel time is passed through in seconds.
            event.addEventAttribute(LogShedEventsConstants.ESTIMATED_DISTANCE_TO_DESTINATION, GeoUtils.convertMetersToMiles(routeInfo.getTravelDistanceInMeters()));
            event.addEventAttribute(LogShedEventsConstants.ESTIMATED_TIME_OF_ARRIVAL, routeInfo.getTravelTimeInSeconds());

            logString.append(" ; estimated distance arrival = ").append(GeoUtils.convertMetersToMiles(routeInfo.getTravelDistanceInMeters()));
            logString.append(" ; estimated time arrival = ").append(routeInfo.getTravelTimeInSeconds());

            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, logString.toString());
            LogShedManager.getInstance().addLogShedEvent(event);
        }
    }

    /**
     * Records the route chosen for navigation, with the same origin and destination lookups as the
     * route calculation event but without a route type. selectedRoute is dereferenced without a
     * check.
     */
    public static void logNavigationStartEvent(DisplayRouteInfo selectedRoute) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.NAVIGATION_START_EVENT, LogShedEventsConstants.NAVIGATION_START_SCHEMA);
            event.addEventAttribute(LogShedEventsConstants.PARENT_ROUTE_ID, selectedRoute.getRouteId());

            MapMatchingPosition originPosition = LocationManager.getInstance().getMatchedPosition();
            StringBuilder logString =
                    new StringBuilder("Navigation start event ; route id = ").append(selectedRoute.getRouteId());
            if (originPosition != null && originPosition.getVehicleLocation() != null) {
                event.addEventAttribute(LogShedEventsConstants.ORIGIN_LATITUDE, originPosition.getVehicleLocation().getLatitude());
                event.addEventAttribute(LogShedEventsConstants.ORIGIN_LONGITUDE, originPosition.getVehicleLocation().getLongitude());

                logString.append(" ; current latitude = " + originPosition.getVehicleLocation().getLatitude());
                logString.append(" ; current longitude = " + originPosition.getVehicleLocation().getLongitude());
            }

            WayPoint destinationPosition = RouteManager.getInstance().getRouteSettings().getDestination();
            if (destinationPosition != null && destinationPosition.getCoordinates() != null) {
                event.addEventAttribute(LogShedEventsConstants.DESTINATION_LATITUDE, destinationPosition.getCoordinates().getLatitude());
                event.addEventAttribute(LogShedEventsConstants.DESTINATION_LONGITUDE, destinationPosition.getCoordinates().getLongitude());

                logString.append(" ; destination latitude = " + destinationPosition.getCoordinates().getLatitude());
                logString.append(" ; destination longitude = " + destinationPosition.getCoordinates().getLongitude());
            }

            // Estimates are read from the nested RouteInfo; when it is absent, both the event and
            // the debug line lack estimated distance and time.
            if (selectedRoute.getRouteInfo() != null) {
                event.addEventAttribute(LogShedEventsConstants.ESTIMATED_DISTANCE_TO_DESTINATION, GeoUtils.convertMetersToMiles(selectedRoute.getRouteInfo().getTravelDistanceInMeters()));
                event.addEventAttribute(LogShedEventsConstants.ESTIMATED_TIME_OF_ARRIVAL, selectedRoute.getRouteInfo().getTravelTimeInSeconds());

                logString.append(" ; estimated distance arrival = " + GeoUtils.convertMetersToMiles(selectedRoute.getRouteInfo().getTravelDistanceInMeters()));
                logString.append(" ; estimated time arrival = " + selectedRoute.getRouteInfo().getTravelTimeInSeconds());
            }

            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, logString.toString());
            LogShedManager.getInstance().addLogShedEvent(event);
        }
    }

    /**
     * Records a day or night map color change. Any mapStyle other than the two known values still
     * sends an event, just without a TRIGGER attribute, while the debug line shows the raw
     * integer.
     */
    public static void logMapStyle(int mapStyle) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.MAP_COLORS_EVENT, LogShedEventsConstants.MAP_COLORS_SCHEMA);
            if (mapStyle == MapSettings.MAP_STYLE_DAY) {
                event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants.DAY_STYLE);
            } else if (mapStyle == MapSettings.MAP_STYLE_NIGHT) {
                event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants.NIGHT_STYLE);
            }

            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Map color event ; style = " + mapStyle);
            LogShedManager.getInstance().addLogShedEvent(event);
        }
    }

    /**
     * Records the map dimension as a 2D or 3D action. Every integer falls into one of the two
     * branches, so unknown modes are reported as 3D.
     */
    public static void logOrientationMode(int mapMode) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            String modeName;
            // The three 2D modes are reported as "2D", every other value as "3D".
            if (mapMode == MapSettings.ORIENTATION_MODE_M2D || mapMode == MapSettings.ORIENTATION_MODE_M2D_NORTH_UP
                    || mapMode == MapSettings.ORIENTATION_MODE_M2D_HEADING_UP) {
                modeName = LogShedEventsConstants._2D_ORIENTATION_MODE;
            } else {
                modeName = LogShedEventsConstants._3D_ORIENTATION_MODE;
            }

            // modeName was assigned one of two constants above, so this only skips sending when
            // the chosen constant is null.
            if (modeName != null) {
                // Unlike most methods here, the event is queued before the debug line is written.
                LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.MAP_STYLE_DIMENSION_EVENT, LogShedEventsConstants.MAP_STYLE_DIMENSION_SCHEMA);
                event.addEventAttribute(LogShedEventsConstants.ACTION, modeName);
                LogShedManager.getInstance().addLogShedEvent(event);
                Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Map style dimension event ; orientation = " + modeName);
            }
        }
    }

    /**
     * Records the 3D buildings toggle as a map options event. Both branches set the same trigger,
     * and only ACTION differs: ON_OPTION when shown, OFF_OPTION when hidden.
     */
    public static void logBuildingIn3DModeSetting(boolean show) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.MAP_OPTIONS_EVENT, LogShedEventsConstants.MAP_OPTIONS_SCHEMA);
            if (show) {
                event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants._3D_BULDINGS);
                event.addEventAttribute(LogShedEventsConstants.ACTION, LogShedEventsConstants.ON_OPTION);
            } else {
                event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants._3D_BULDINGS);
                event.addEventAttribute(LogShedEventsConstants.ACTION, LogShedEventsConstants.OFF_OPTION);
            }
            LogShedManager.getInstance().addLogShedEvent(event);
            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Map options event ; show 3D ? " + show);
        }
    }

    /**
     * Uses the same map options event and schema as the buildings, flow and terrain toggles; the
     * TRIGGER value is what tells the options apart.
     */
    public static void logTrafficIncidents(boolean enabled) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.MAP_OPTIONS_EVENT, LogShedEventsConstants.MAP_OPTIONS_SCHEMA);
            event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants.TRAFFIC_INCIDENTS);
            event.addEventAttribute(LogShedEventsConstants.ACTION, enabled ? LogShedEventsConstants.ON_OPTION : LogShedEventsConstants.OFF_OPTION);
            LogShedManager.getInstance().addLogShedEvent(event);
            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Map options event ; show traffic incidents ? " + enabled);
        }
    }

    /**
     * Same shape as the traffic incidents event, with TRAFFIC_FLOW as the trigger and ACTION
     * derived from enabled.
     */
    public static void logTrafficFlow(boolean enabled) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.MAP_OPTIONS_EVENT, LogShedEventsConstants.MAP_OPTIONS_SCHEMA);
            event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants.TRAFFIC_FLOW);
            event.addEventAttribute(LogShedEventsConstants.ACTION, enabled ? LogShedEventsConstants.ON_OPTION : LogShedEventsConstants.OFF_OPTION);
            LogShedManager.getInstance().addLogShedEvent(event);
            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Map options event ; show traffic flow ? " + enabled);
        }
    }

    /**
     * Records the terrain toggle. As in the buildings method, both branches share the TERRAIN
     * trigger and differ only in ACTION.
     */
    public static void logTerrainSetting(boolean show) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.MAP_OPTIONS_EVENT, LogShedEventsConstants.MAP_OPTIONS_SCHEMA);
            if (show) {
                event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants.TERRAIN);
                event.addEventAttribute(LogShedEventsConstants.ACTION, LogShedEventsConstants.ON_OPTION);
            } else {
                event.addEventAttribute(LogShedEventsConstants.TRIGGER, LogShedEventsConstants.TERRAIN);
                event.addEventAttribute(LogShedEventsConstants.ACTION, LogShedEventsConstants.OFF_OPTION);
            }

            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Map options event ; show terrain ? " + show);
            LogShedManager.getInstance().addLogShedEvent(event);
        }
    }

    /**
     * Maps the route output byte onto a ROUTE_MODE attribute. A value matching none of the three
     * cases adds no mode and writes no debug line, but the event is still sent.
     */
    public static void logCurrentRouteOption(byte outputOption) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.ROUTE_OPTIONS_EVENT, LogShedEventsConstants.ROUTE_OPTIONS_SCHEMA);
            // 0 = full, 1 = eta, 2 = overview
            switch (outputOption) {
                case RouteSettings.ROUTE_OUTPUT_FULL:
                    event.addEventAttribute(LogShedEventsConstants.ROUTE_MODE, LogShedEventsConstants.ROUTE_OUTPUT_FULL);
                    Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Route output option event: full");
                    break;

                case RouteSettings.ROUTE_OUTPUT_ETA:
                    event.addEventAttribute(LogShedEventsConstants.ROUTE_MODE, LogShedEventsConstants.ROUTE_OUTPUT_ETA);
                    Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "route output option event: eta");
                    break;

                case RouteSettings.ROUTE_OUTPUT_OVERVIEW:
                    event.addEventAttribute(LogShedEventsConstants.ROUTE_MODE, LogShedEventsConstants.ROUTE_OUTPUT_OVERVIEW);
                    Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Route output option event: overview");
                    break;

                default:
                    break;
            }

            // The parent route id is attached only while navigation is running and a displayed
            // route exists, so an option change made before navigation reaches LogShedManager with
            // no route link.
            if (NavigationManager.getInstance().getNavigationData().isNavigationStarted() && NavigationManager.getInstance().getNavigationData().getDisplayRouteInfo() != null) {
                event.addEventAttribute(LogShedEventsConstants.PARENT_ROUTE_ID, NavigationManager.getInstance().getNavigationData().getDisplayRouteInfo().getRouteId());
                Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Route output option event ; parent route id = " + NavigationManager.getInstance().getNavigationData().getDisplayRouteInfo().getRouteId());
            }

            LogShedManager.getInstance().addLogShedEvent(event);
        }
    }

    /**
     * Records a single on/off route option whose attribute key is chosen by the caller and used as
     * given. The boolean becomes ON_OPTION or OFF_OPTION, so true is stored as ON_OPTION.
     */
    public static void logCurrentRouteOptions(String attributeKey, boolean attributeValue) {
        if (InitialiseManager.getInstance().isSDKInitialized() && LogShedManager.getInstance().isLoggingEnabled()) {
            LogShedUserEvent event = new LogShedUserEvent(LogShedEventsConstants.ROUTE_OPTIONS_EVENT, LogShedEventsConstants.ROUTE_OPTIONS_SCHEMA);
            event.addEventAttribute(attributeKey, (attributeValue ? LogShedEventsConstants.ON_OPTION : LogShedEventsConstants.OFF_OPTION));

            // The debug line is written before the parent route check, so it never contains the
            // route id even when the event does.
            Log.log(LogEnum.LogPriority.debug, MODULE, LogShedLogger.class, "Route options event ; key = " + attributeKey + " ; value = " + attributeValue);
            // Same rule as in logCurrentRouteOption: a route link is added only during active
            // navigation with a displayed route.
            if (NavigationManager.getInstance().getNavigationData().isNavigationStarted() && NavigationManager.getInstance().getNavigationData().getDisplayRouteInfo() != null) {
                event.addEventAttribute(LogShedEventsConstants.PARENT_ROUTE_ID, NavigationManager.getInstance().getNavigationData().getDisplayRouteInfo().getRouteId());
            }
            LogShedManager.getInstance().addLogShedEvent(event);
        }
    }
}
