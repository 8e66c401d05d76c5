/*
 * Turns RouteSettings into protobuf requests for the native map and navigation services, and keeps
 * one set of route listeners and the last accepted settings in a lazily created singleton.
 * calculateRoute validates the settings, may reorder waypoints through optimizeWaypoints, builds a
 * RouteRequest and starts an asynchronous calculation whose results go to listeners elsewhere.
 * calculateRouteSynchronized instead blocks on getDirections and converts each returned route.
 * updateRouteSettings works only once navigation has started and compares against the stored
 * settings, so a successful calculation has to come first. Stored settings change only when a
 * native call reports success, or when routes come back.
 */
package com.fenvovel.sdk.navigation.controller;

import com.google.protobuf.InvalidProtocolBufferException;
import com.fenvovel.arp.sdk.jni.AutoSdkMapServiceJNI;
import com.fenvovel.arp.sdk.jni.AutoSdkNavigationServiceJNI;
import com.fenvovel.entity.proto.Entity;
import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.map.proto.v4.DirectionsProtoc;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;
import com.fenvovel.sdk.exception.InitialiseException;
import com.fenvovel.sdk.logging.Log;
import com.fenvovel.sdk.navigation.listener.RouteListener;
import com.fenvovel.sdk.navigation.model.Constants;
import com.fenvovel.sdk.navigation.model.EdgeIdInfo;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteOption;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.WayPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class RouteManager {
    /**
     * Volatile makes the double-checked locking in getInstance work, so another thread never sees
     * a partly built instance.
     */
    private static volatile RouteManager instance;
    /**
     * Iteration works on a snapshot, so listeners can be added or removed while others are
     * iterated without a ConcurrentModificationException; equal listeners are stored once.
     */
    private CopyOnWriteArraySet<RouteListener> routeListeners = new CopyOnWriteArraySet<>();
    /**
     * Last settings accepted by a calculation or update; updateRouteSettings reads its maximum
     * route count, and the field stays null until one succeeds.
     */
    private RouteSettings routeSettings;

    private RouteManager() {
    }

    public static RouteManager getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a second
        // instance when two threads pass the outer check together.
        if (instance == null) {
            synchronized (RouteManager.class) {
                if (instance == null) {
                    instance = new RouteManager();
                }
            }
        }

        return instance;
    }

    /**
     * Blocks on the native directions call and does not notify listeners. It returns null both
     * when no route comes back and when parsing or conversion throws, so callers cannot tell the
     * two apart.
     */
    public List<RouteInfo> calculateRouteSynchronized(RouteSettings routeSettings, WayPoint startLocation) {
        if (routeSettings == null) {
            throw new InitialiseException(InitialiseException.EXCEPTION_ROUTE_SETTINGS_NOT_SET);
        }

        byte[] response = AutoSdkMapServiceJNI.getInstance().getDirections(ProtoBuffToValueObjectConverter.convertRouteSettings(routeSettings, startLocation).toByteArray());


        try {
            DirectionsProtoc.RouteResponse routeResponse = DirectionsProtoc.RouteResponse.parseFrom(response);

            // Zero routes yields null, not an empty list, and the stored settings stay unchanged.
            if (routeResponse.getRouteCount() <= 0) {
                return null;
            }

            List<RouteInfo> routeInfoList = new ArrayList<>();
            for (int i = 0; i < routeResponse.getRouteCount(); i++) {
                // The loop index is passed on, so each RouteInfo carries its position in the
                // response, 0 for the first route.
                routeInfoList.add(ProtoBuffToValueObjectConverter.convertProtoRouteToRouteInfoObject(routeResponse.getRoute(i), i));
            }

            // Stored only after every route converted; if any conversion throws, the earlier
            // settings remain.
            this.routeSettings = routeSettings;
            return routeInfoList;
        } catch (Exception e) {
            // Only the exception message is logged, not the stack trace.
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, getClass(), "calculateRouteSynchronized", e.getMessage());
            return null;
        }
    }

    /**
     * Starts an asynchronous route calculation in the navigation backend.
     * The result is delivered to the registered <code>RouteListener</code>s.
     *
     * @param routeSettings configures the route calculation. The following parameters have to be set:
     *                   <ul>
     *                     <li>Destination location.</li>
     *                     <li>Route style</li>
     *                   </ul>
     *                   At least one route listener must be registered and at most 5 waypoints are allowed.
     * @return the status of starting the route calculation request
     */
    public Status calculateRoute(RouteSettings routeSettings) {
        if (routeSettings == null) {
            throw new InitialiseException(InitialiseException.EXCEPTION_ROUTE_SETTINGS_NOT_SET);
        }

        if (routeSettings.getDestination() == null) {
            throw new InitialiseException(InitialiseException.EXCEPTION_ROUTE_DESTINATION_NOT_SET);
        }

        // These checks run before anything is built or sent, so a missing destination or listener
        // never reaches the native layer.
        if (routeListeners.size() == 0) {
            throw new InitialiseException(InitialiseException.EXCEPTION_ROUTE_LISTENER_NOT_SET);
        }


        AutoSdkServiceNavigation.RouteRequest.Builder routeRequestBuilder = AutoSdkServiceNavigation.RouteRequest.newBuilder();
        if (routeSettings.getDestination() != null) {
            routeRequestBuilder.setDestination(ProtoBuffToValueObjectConverter.convertWayPointToEntity(routeSettings.getDestination()));
        }

        // The size counts null entries too, so a list holding nulls can exceed the limit even if
        // fewer waypoints would be sent. The check comes before any native call, including the
        // optimiser.
        if (routeSettings.getWaypoints() != null && routeSettings.getWaypoints().size() > RouteSettings.MAX_WAYPOINTS_NUMBER) {
            throw new InitialiseException(InitialiseException.EXCEPTION_MAX_NR_OF_WAYPOINTS_EXCEEDED);
        }

        if (routeSettings.getWaypoints() != null) {
            // Only called with two or more waypoints. It runs before the waypoints are added to
            // the builder below, so the request takes the optimised order, and it changes
            // routeSettings itself.
            if (routeSettings.isOptimizeWayPoint() && routeSettings.getWaypoints().size() >= 2) {
               optimizeWaypoints(routeSettings);
            }

            List<WayPoint> currentWayPoints = routeSettings.getWaypoints();
            // index counts only accepted waypoints, so positions stay contiguous: [A, null, B]
            // puts A at 0 and B at 1.
            int index = 0;

            for (WayPoint currentWayPoint : currentWayPoints) {
                if (currentWayPoint != null && currentWayPoint.getCoordinates() != null) {
                    routeRequestBuilder.addWayPoints(index, ProtoBuffToValueObjectConverter.convertWayPointToEntity(currentWayPoint));
                    index++;
                }
            }

        }

        // output option: -1 = not set, 1 = ETA, 2 = overview, anything else = full
        byte currentRouteOutputOption = routeSettings.getRouteOutputOption();
        // With NOT_SET_VALUE the request carries no output option at all.
        if(currentRouteOutputOption != Constants.NOT_SET_VALUE) {
            AutoSdkServiceNavigation.RouteOutputOption.Builder builderRouteOutputOption = AutoSdkServiceNavigation.RouteOutputOption.newBuilder();
            if (currentRouteOutputOption == RouteSettings.ROUTE_OUTPUT_ETA) {
                builderRouteOutputOption.setOption(AutoSdkServiceNavigation.RouteOutputOption.Option.E_ROUTE_OUTPUT_OPTION_ETA);
            } else if (currentRouteOutputOption == RouteSettings.ROUTE_OUTPUT_OVERVIEW) {
                builderRouteOutputOption.setOption(AutoSdkServiceNavigation.RouteOutputOption.Option.E_ROUTE_OUTPUT_OPTION_OVERVIEW);
            } else {
                // Any value other than ETA or overview, including unknown ones, asks for full
                // output.
                builderRouteOutputOption.setOption(AutoSdkServiceNavigation.RouteOutputOption.Option.E_ROUTE_OUTPUT_OPTION_FULLY);
            }

            routeRequestBuilder.setOutputOption(builderRouteOutputOption);
        }



        // create route options
        if (routeSettings.getRouteOption() != null) {
            // Route options are attached only when a RouteOption object exists; otherwise the
            // request has no option message.
            DirectionsProtoc.RouteOption.Builder builderRouteOption = DirectionsProtoc.RouteOption.newBuilder();
            RouteOption currentRouteOptions = routeSettings.getRouteOption();
            if (currentRouteOptions.getTryAvoidTrafficIds() != null) {
                builderRouteOption.addAllAvoidTrafficId(currentRouteOptions.getTryAvoidTrafficIds());
            }

            if (currentRouteOptions.getMustAvoidEdgeIds() != null) {
                List<String> avoidEdges = new ArrayList<>();
                for (EdgeIdInfo edgeIdInfo : currentRouteOptions.getMustAvoidEdgeIds()) {
                    // Edge ids go out as their toString form, so EdgeIdInfo.toString defines the
                    // format the engine receives.
                    avoidEdges.add(edgeIdInfo.toString());
                }
                builderRouteOption.addAllMustAvoidEdgeId(avoidEdges);
            }

            if (currentRouteOptions.getPreferredEdgeIds() != null) {
                List<String> preferredEdgeIds = new ArrayList<>();
                for (EdgeIdInfo edgeIdInfo : currentRouteOptions.getPreferredEdgeIds()) {
                    preferredEdgeIds.add(edgeIdInfo.toString());
                }
                builderRouteOption.addAllPreferredEdgeId(preferredEdgeIds);
            }

            if (currentRouteOptions.getTryAvoidEdgeIds() != null) {
                List<String> avoidEdges = new ArrayList<>();
                for (EdgeIdInfo edgeIdInfo : currentRouteOptions.getTryAvoidEdgeIds()) {
                    avoidEdges.add(edgeIdInfo.toString());
                }
                builderRouteOption.addAllTryAvoidEdgeId(avoidEdges);
            }

            // The boolean flags are always copied once an option object exists, so false is sent
            // explicitly rather than left unset.
            builderRouteOption.setAvoidCarTrain(currentRouteOptions.isAvoidCarTrain());
            builderRouteOption.setAvoidCountryBorder(currentRouteOptions.isAvoidCountryBorders());
            builderRouteOption.setAvoidFerry(currentRouteOptions.isAvoidFerry());
            builderRouteOption.setAvoidHighway(currentRouteOptions.isAvoidHighway());
            builderRouteOption.setAvoidHovLane(currentRouteOptions.isAvoidHOVLane());
            builderRouteOption.setAvoidTollRoad(currentRouteOptions.isAvoidTollRoad());
            builderRouteOption.setAvoidTraffic(currentRouteOptions.isAvoidTraffic());
            builderRouteOption.setAvoidTunnel(currentRouteOptions.isAvoidTunnel());
            builderRouteOption.setAvoidUnpavedRoad(currentRouteOptions.isAvoidUnpavedRoad());
            builderRouteOption.setAvoidUturn(currentRouteOptions.isAvoidUturn());

            routeRequestBuilder.setOption(builderRouteOption).build();
        }

        // set up route style and transaction ID
        routeRequestBuilder.setStyle(DirectionsProtoc.RouteStyle.valueOf(routeSettings.getRouteStyle().value()));

        // An empty route name leaves the transaction id unset; getRouteName must not return null
        // here.
        if (!routeSettings.getRouteName().isEmpty()) {
            routeRequestBuilder.setTransactionId(routeSettings.getRouteName());
        }

        // set the number of the maximum routes
        routeRequestBuilder.setMaxRoutes(routeSettings.getMaxRouteCount());

        // The native call returns an int code mapped to Status; only Successful stores the
        // settings, so a failed start keeps the earlier ones for later updates.
        Status status = Status.valueOf(AutoSdkNavigationServiceJNI.getInstance().startRouteCalculate(routeRequestBuilder.build().toByteArray()));

        if (status == Status.Successful) {
            this.routeSettings = routeSettings;
        }

        return status;
    }

    /**
     * Adds route listener
     *
     * @param routeListener the listener to add
     */
    public void addRouteListener(RouteListener routeListener) {
        // Adding a listener already present (by equals) leaves the set unchanged.
        routeListeners.add(routeListener);
    }

    /**
     * Removes route listener
     *
     * @param routeListener the listener to remove
     */
    public void removeRouteListener(RouteListener routeListener) {
        // Looks up the stored element equal to the argument and removes that instance; an
        // unregistered or null listener leaves the set untouched.
        RouteListener currentElement = getCurrentSetElement(routeListeners, routeListener);
        if (currentElement != null) {
            routeListeners.remove(currentElement);
        }
    }

    /**
     * Returns the live set, not a copy, so changes made by a caller alter the registered
     * listeners.
     */
    public CopyOnWriteArraySet<RouteListener> getRouteListeners() {
        return routeListeners;
    }

    /**
     * Requests a route update with new route settings during an active navigation.
     * The maximum route count cannot be changed and at most 5 waypoints are allowed.
     *
     * @param newRouteSettings the new route settings
     * @return the status of the route update request
     */
    public Status updateRouteSettings (RouteSettings newRouteSettings) {
        // Navigation state comes from NavigationManager; updates are refused before navigation
        // starts.
        if (!NavigationManager.getInstance().getNavigationData().isNavigationStarted()) {
            throw new InitialiseException(InitialiseException.EXCEPTION_NAVIGATION_IS_NOT_STARTED);
        }

        // don't allow to change the maximum routes during the navigation
        if (routeSettings.getMaxRouteCount() != newRouteSettings.getMaxRouteCount()) {
            throw new InitialiseException(InitialiseException.EXCEPTION_MAX_ROUTE_NUMBER);
        }

        // check maximum way points
        if (newRouteSettings.getWaypoints() != null) {
            // As in calculateRoute, null entries count toward the waypoint limit.
            if (newRouteSettings.getWaypoints().size() > RouteSettings.MAX_WAYPOINTS_NUMBER) {
                throw new InitialiseException(InitialiseException.EXCEPTION_MAX_NR_OF_WAYPOINTS_EXCEEDED);
            }

            // optimize waypoints if requested
            if (newRouteSettings.getWaypoints().size() >= 2 && newRouteSettings.isOptimizeWayPoint()) {
                // Reorders newRouteSettings in place before they are stored and sent.
                optimizeWaypoints(newRouteSettings);
            }
        }

        // The new settings are in place before the request, since the engine may answer with the
        // new route before the call returns; they are put back unless it succeeds. The raw code is
        // logged below in either case.
        RouteSettings previousRouteSettings = this.routeSettings;
        this.routeSettings = newRouteSettings;
        int code = AutoSdkNavigationServiceJNI.getInstance().
                requestUpdateRoute(ProtoBuffToValueObjectConverter.convertRouteSettingsToUpdateRouteRequest(newRouteSettings).toByteArray());

        Status status = Status.valueOf(code);
        if (status != Status.Successful) {
            this.routeSettings = previousRouteSettings;
        }

        Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, getClass(), "rerouting code when updating the route settings during current navigation: " + code);
        return status;
    }

    public RouteSettings getRouteSettings() {
        return routeSettings;
    }

    /**
     * Asks the native optimiser to order waypoints by distance towards the destination, then
     * writes the result back into the given settings. Null entries are left out of the request. On
     * success the destination may be replaced, and the waypoint list is rebuilt from the original
     * WayPoint objects in the returned order. A null reply, a parse error or a non-successful
     * status leaves the settings untouched.
     */
    private void optimizeWaypoints(RouteSettings routeSettings) {
        AutoSdkServiceNavigation.OptimizeWaypointsRequest.Builder optimizeWaypointsBuilder = AutoSdkServiceNavigation.OptimizeWaypointsRequest.newBuilder();
        optimizeWaypointsBuilder.setOptimizeOption(AutoSdkServiceNavigation.OptimizeWaypointsRequest.Option.E_OPTIMIZE_BY_DISTANCE);
        optimizeWaypointsBuilder.setDestination(ProtoBuffToValueObjectConverter.convertWayPointToEntity(routeSettings.getDestination()));

        List<WayPoint> waypointsToOptimize = routeSettings.getWaypoints();
        // Null waypoints are skipped, as the route request skips them.
        for (WayPoint wayPoint : waypointsToOptimize) {
            if (wayPoint != null) {
                optimizeWaypointsBuilder.addWayPoints(ProtoBuffToValueObjectConverter.convertWayPointToEntity(wayPoint));
            }
        }

        byte[] data = AutoSdkNavigationServiceJNI.getInstance().optimizeWaypoints(optimizeWaypointsBuilder.build().toByteArray());
        // A null reply skips everything and the original order is kept.
        if (data != null) {
            try {
                AutoSdkServiceNavigation.OptimizeWaypointsResponse response =
                        AutoSdkServiceNavigation.OptimizeWaypointsResponse.parseFrom(data);

                Status status = Status.valueOf(response.getStatus().getNumber());

                // check the status for the optimization response
                if (status.getValue() == Status.Successful.getValue()) {
                    Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, getClass(), "optimizeWaypoints successful");


                    if (response.hasDestination()) {
                        routeSettings.setDestination(ProtoBuffToValueObjectConverter.convertEntityToWayPoint(response.getDestination()));
                    }

                    // Sized from the original list, which the reordered list never exceeds unless
                    // the response repeats ids.
                    List<WayPoint> optimizedWaypoints = new ArrayList<>(routeSettings.getWaypoints().size());
                    WayPoint matchedWaypoint;
                    for (Entity waypoint : response.getWayPointsList()) {
                        // Matching is by entity id, so waypoints without an id drop out: for A(id
                        // a), B(no id), C(id c) and a response ordered c, B, a, the new list is
                        // [C, A].
                        matchedWaypoint = matchProtoEntityWithWaypoint(waypoint, waypointsToOptimize);
                        if (matchedWaypoint != null) {
                            optimizedWaypoints.add(matchedWaypoint);
                        }
                    }

                    // If nothing matched, the original list is kept rather than replaced with an
                    // empty one.
                    if (optimizedWaypoints.size() > 0) {
                        routeSettings.setWaypoints(optimizedWaypoints);
                    }
                } else {
                    Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, getClass(), "optimizeWaypoints failed");
                }

            } catch (InvalidProtocolBufferException e) {
                Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, getClass(), "optimizeWaypoints", e);
            }
        }
    }

    /**
     * Linear search returning the first waypoint whose id equals the entity id; with duplicate ids
     * the earliest wins, and null means no match or an entity without an id.
     */
    private WayPoint matchProtoEntityWithWaypoint(Entity protoEntity, List<WayPoint> wayPointList) {
        WayPoint wayPoint = null;
        if (protoEntity == null || wayPointList == null || wayPointList.size() <= 0) {
            return null;
        }

        for (WayPoint point : wayPointList) {
            if (point != null && point.getId() != null && protoEntity.hasEntityId() && protoEntity.getEntityId().equals(point.getId())) {
                wayPoint = point;
                break;
            }
        }

        return wayPoint;
    }

    /**
     * equals is called on the stored element, so a null argument finds nothing and returns null
     * instead of throwing.
     */
    private <T> T getCurrentSetElement(CopyOnWriteArraySet<T> elements, T element) {
        for (T currentElement : elements) {
            if (currentElement.equals(element)) {
                return currentElement;
            }
        }
        return null;
    }

}
