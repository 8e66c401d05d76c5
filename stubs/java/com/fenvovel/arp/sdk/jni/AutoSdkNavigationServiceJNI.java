// Stand-in for the maker's native navigation engine (not available): a plain Java engine that
// takes and returns the protobuf bytes the SDK sends, computes routes as straight great-circle
// legs between the points it is given (times from one fixed driving speed), follows the GPS
// fixes (or its own simulated drive) along them, and sends its events as SdkEventData to the
// registered callback from a single engine thread of its own.
package com.fenvovel.arp.sdk.jni;

import com.fenvovel.arp.sdk.jni.RouteGeometry.Match;
import com.fenvovel.arp.sdk.jni.RouteGeometry.Route;
import com.fenvovel.arp.sdk.jni.RouteGeometry.Stop;
import com.fenvovel.entity.proto.Entity;
import com.fenvovel.map.proto.v4.DirectionsProtoc;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkEventData;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceEventCode;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatus;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatusCode;
import com.fenvovel.proto.auto_sdk.AutoSdkGpsData.GpsData;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AutoSdkNavigationServiceJNI {

    /** A waypoint or the destination counts as reached within this distance of the position. */
    static final double ARRIVAL_RADIUS_M = 30;
    /** A fix farther than this from the route is a deviation, and the route is made anew. */
    static final double DEVIATION_DISTANCE_M = 50;
    /** The maneuver at a leg's end is approached (ON and a voice prompt) from this distance. */
    static final double APPROACH_DISTANCE_M = 300;
    /** A simulated drive moves on and reports its position this often. */
    static final long SIMULATION_TICK_MS = 100;

    /** Status numbers (the SDK's Status values). */
    static final int SUCCESS = 0;
    static final int INVALID_PARAMETER = 2;
    static final int INVALID_REQUEST = 3;
    static final int ROUTE_GENERATE_FAILED = 100;
    static final int NO_NAVIGATION_SESSION = 104;
    static final int ROUTE_NOT_FOUND = 105;
    static final int SERVICE_NOT_AVAILABLE = 1024;
    static final int SERVICE_INITIALIZATION_FAILED = 1025;

    /** Route error numbers (the SDK's RouteError values); 0 is no error. */
    private static final int ROUTE_ERROR_NONE = 0;
    private static final int ROUTE_ERROR_INVALID_DESTINATION = 16;
    private static final int ROUTE_ERROR_CANNOT_GET_GPS = 20;

    private static final AutoSdkNavigationServiceJNI INSTANCE = new AutoSdkNavigationServiceJNI();

    private final Object lock = new Object();
    private volatile AutoSdkNavigationServiceCallback callback;

    /** The engine thread; null while stopped. */
    private ScheduledExecutorService engine;
    /** True once started on an existing map data folder, until stopped. */
    private boolean running;
    private final Map<String, Route> routes = new HashMap<>();
    /** The route last announced with EVENT_NAVIGATION_NEW_ROUTE; getTurnList describes it. */
    private Route guidanceRoute;
    private Session session;
    private GpsData lastFix;
    private Integer timeZoneMinutes;
    private boolean whereAmI;
    private AutoSdkServiceNavigation.SystemProfileInfo.Builder profile =
            AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();

    /** A navigation along a route, and how far along it the vehicle is. */
    private static final class Session {
        Route route;
        /** Waypoints the navigation was given, for the forward waypoint index once all are passed. */
        int waypointCount;
        int leg;
        /** Distance from the current route's start to the last matched position. */
        double along;
        /** Distance driven on the session's earlier routes. */
        double travelledBefore;
        Match position;
        boolean[] reached;
        boolean[] left;
        /** Leg whose maneuver is being approached (ON sent), -1 when none. */
        int approachLeg = -1;
        boolean simulate;
        double simulateSpeed;
        double simulateAlong;
        boolean paused;
        ScheduledFuture<?> ticker;

        void setRoute(Route route) {
            this.route = route;
            leg = 0;
            along = 0;
            simulateAlong = 0;
            position = null;
            reached = new boolean[route.stops.size()];
            left = new boolean[route.stops.size()];
        }
    }

    private AutoSdkNavigationServiceJNI() {
    }

    public static AutoSdkNavigationServiceJNI getInstance() {
        return INSTANCE;
    }

    public void registerCallback(AutoSdkNavigationServiceCallback callback) {
        this.callback = callback;
    }

    /**
     * Starts the engine anew and returns at once; the engine thread then answers
     * EVENT_INITIALIZATION: success, or SERVICE_INITIALIZATION_FAILED when mapDataPath is not an
     * existing folder (the engine then stays unavailable until started again).
     */
    public int start(String mapDataPath, String configPath, double defaultLat, double defaultLon) {
        stop();
        synchronized (lock) {
            engine = Executors.newSingleThreadScheduledExecutor(runnable -> {
                Thread thread = new Thread(runnable, "AutoSdkNavigationEngine");
                thread.setDaemon(true);
                return thread;
            });
            running = mapDataPath != null && new File(mapDataPath).isDirectory();
            emit(SdkServiceEventCode.EVENT_INITIALIZATION, running ? SUCCESS : SERVICE_INITIALIZATION_FAILED, null,
                    AutoSdkServiceNavigation.SdkEventServiceInitialization.newBuilder().build());
        }
        return SUCCESS;
    }

    /**
     * Ends the navigation, forgets all state and ends the engine thread once the events already
     * sent are delivered; no event follows.
     */
    public int stop() {
        ScheduledExecutorService executor;
        synchronized (lock) {
            executor = engine;
            engine = null;
            running = false;
            if (session != null && session.ticker != null) {
                session.ticker.cancel(false);
            }
            session = null;
            routes.clear();
            guidanceRoute = null;
            lastFix = null;
            timeZoneMinutes = null;
            whereAmI = false;
            profile = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
        }
        if (executor != null) {
            executor.shutdown();
            try {
                executor.awaitTermination(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return SUCCESS;
    }

    /** Merges the given profile fields into the kept system profile. */
    public int updateSystemProfile(byte[] data) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            try {
                profile.mergeFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return INVALID_PARAMETER;
            }
            return SUCCESS;
        }
    }

    /**
     * Takes a GPS fix (a repeat of the last one is dropped): GPS signal ON on the first one, a
     * time zone update when its zone (from the longitude) is new, then map matching and, while
     * navigating for real, the navigation events; with where-am-I on, an intersection update.
     */
    public int updateGps(byte[] data) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            GpsData fix;
            try {
                fix = GpsData.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return INVALID_PARAMETER;
            }
            if (lastFix == null) {
                emit(SdkServiceEventCode.EVENT_GPS_SIGNAL_STATE_CHANGE, statusOn(), null, null);
            } else if (lastFix.getLatitude() == fix.getLatitude() && lastFix.getLongitude() == fix.getLongitude()
                    && lastFix.getTimeStamp() == fix.getTimeStamp()) {
                // The same fix again (the map view hands the matched position back) adds nothing.
                return SUCCESS;
            }
            lastFix = fix;
            int zone = (int) Math.round(fix.getLongitude() / 15) * 60;
            if (timeZoneMinutes == null || timeZoneMinutes != zone) {
                timeZoneMinutes = zone;
                emit(SdkServiceEventCode.EVENT_TIME_ZONE_UPDATE, SUCCESS, null,
                        AutoSdkServiceNavigation.TimeZoneInfo.newBuilder()
                                .setTimeZone(String.format(Locale.US, "GMT%s%02d:%02d", zone < 0 ? "-" : "+",
                                        Math.abs(zone) / 60, Math.abs(zone) % 60))
                                .setTimeZoneId(zone).build());
            }
            if (session != null && !session.simulate) {
                drive(fix.getLatitude(), fix.getLongitude(), fix.getHeading(), fix.getSpeed(),
                        fix.getAltitude(), fix.getTimeStamp(), false);
            } else {
                AutoSdkServiceNavigation.VehicleLocationInfo raw = vehicle(fix.getLatitude(), fix.getLongitude(),
                        fix.getHeading(), fix.getSpeed(), fix.getAltitude());
                emit(SdkServiceEventCode.EVENT_MAP_MATCHING_FEEDBACK, SUCCESS, null,
                        AutoSdkServiceNavigation.MapMatchingFeedback.newBuilder()
                                .setRawLocationInfo(raw).setMatchedLocationInfo(raw).setVehicleLocationInfo(raw)
                                .setUtcTime(fix.getTimeStamp()).build());
            }
            if (whereAmI) {
                emit(SdkServiceEventCode.EVENT_INTERSECTION_UPDATE, SUCCESS, null, whereAmIInfo());
            }
            return SUCCESS;
        }
    }

    /**
     * Calculates routes from the last fix through the waypoints to the destination; the engine
     * thread answers EVENT_ROUTE_PLAN with the request's transaction id as session id.
     */
    public int startRouteCalculate(byte[] data) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            final AutoSdkServiceNavigation.RouteRequest request;
            try {
                request = AutoSdkServiceNavigation.RouteRequest.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return INVALID_PARAMETER;
            }
            final GpsData origin = lastFix;
            final ScheduledExecutorService executor = engine;
            executor.execute(() -> {
                synchronized (lock) {
                    if (engine == executor) {
                        planRoutes(request, origin);
                    }
                }
            });
            return SUCCESS;
        }
    }

    private void planRoutes(AutoSdkServiceNavigation.RouteRequest request, GpsData origin) {
        AutoSdkServiceNavigation.RouteResponse.Builder response = AutoSdkServiceNavigation.RouteResponse.newBuilder();
        String sessionId = request.getTransactionId();
        if (origin == null || !request.getDestination().hasRooftopGeocode()) {
            response.setErrorCode(origin == null ? ROUTE_ERROR_CANNOT_GET_GPS : ROUTE_ERROR_INVALID_DESTINATION);
            emit(SdkServiceEventCode.EVENT_ROUTE_PLAN, ROUTE_GENERATE_FAILED, sessionId, response.build());
            return;
        }
        List<Stop> waypoints = new ArrayList<>();
        for (int i = 0; i < request.getWayPointsCount(); i++) {
            Entity entity = request.getWayPoints(i);
            if (entity.hasRooftopGeocode()) {
                waypoints.add(stopOf(entity, i));
            }
        }
        Stop start = new Stop(origin.getLatitude(), origin.getLongitude(), "", -1);
        Stop destination = stopOf(request.getDestination(), -1);
        int style = request.hasStyle() ? request.getStyle().getNumber() : -1;
        boolean estimateOnly = request.hasOutputOption() && request.getOutputOption().getOption()
                == AutoSdkServiceNavigation.RouteOutputOption.Option.E_ROUTE_OUTPUT_OPTION_ETA;

        // The first route keeps the waypoints' order; further ones (as many as asked for and as
        // there are other orders) visit them in the other orders, shortest first.
        List<List<Stop>> orders = new ArrayList<>();
        permute(waypoints, new ArrayList<>(), orders);
        List<List<Stop>> others = new ArrayList<>(orders.subList(1, orders.size()));
        others.sort(Comparator.comparingDouble(order -> new Route(null, chain(start, order, destination), -1, false).length));
        others.add(0, orders.get(0));
        response.setErrorCode(ROUTE_ERROR_NONE);
        for (int i = 0; i < others.size() && i < Math.max(1, request.getMaxRoutes()); i++) {
            response.addRouteInfo(routeInfo(newRoute(chain(start, others.get(i), destination), style, estimateOnly), null, null));
        }
        emit(SdkServiceEventCode.EVENT_ROUTE_PLAN, SUCCESS, sessionId, response.build());
    }

    /** Reorders the waypoints nearest-first: from the last fix, each next one nearest to the one before. */
    public byte[] optimizeWaypoints(byte[] data) {
        synchronized (lock) {
            if (!running) {
                return null;
            }
            AutoSdkServiceNavigation.OptimizeWaypointsRequest request;
            try {
                request = AutoSdkServiceNavigation.OptimizeWaypointsRequest.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return null;
            }
            AutoSdkServiceNavigation.OptimizeWaypointsResponse.Builder response =
                    AutoSdkServiceNavigation.OptimizeWaypointsResponse.newBuilder();
            if (lastFix == null) {
                return response.setStatus(statusCode(INVALID_REQUEST)).build().toByteArray();
            }
            List<Entity> left = new ArrayList<>();
            List<Entity> unplaced = new ArrayList<>();
            for (Entity entity : request.getWayPointsList()) {
                (entity.hasRooftopGeocode() ? left : unplaced).add(entity);
            }
            double lat = lastFix.getLatitude();
            double lon = lastFix.getLongitude();
            while (!left.isEmpty()) {
                Entity nearest = null;
                double best = Double.MAX_VALUE;
                for (Entity entity : left) {
                    double d = RouteGeometry.distance(lat, lon, entity.getRooftopGeocode().getLat(),
                            entity.getRooftopGeocode().getLon());
                    if (d < best) {
                        best = d;
                        nearest = entity;
                    }
                }
                left.remove(nearest);
                response.addWayPoints(nearest);
                lat = nearest.getRooftopGeocode().getLat();
                lon = nearest.getRooftopGeocode().getLon();
            }
            response.addAllWayPoints(unplaced);
            return response.setStatus(statusCode(SUCCESS)).build().toByteArray();
        }
    }

    /** Starts navigating a calculated route (simulated when asked); ROUTE_NOT_FOUND for an unknown id. */
    public int startNavigation(byte[] data) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            AutoSdkServiceNavigation.StartNavigation request;
            try {
                request = AutoSdkServiceNavigation.StartNavigation.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return INVALID_PARAMETER;
            }
            Route route = routes.get(request.getRouteId());
            if (route == null) {
                return ROUTE_NOT_FOUND;
            }
            double speed = request.getSimulateSpeed() > 0 ? request.getSimulateSpeed() / 3.6 : RouteGeometry.DRIVING_SPEED_MPS;
            beginSession(route, route.stops.size() - 2, request.getSimulate(), speed);
            return SUCCESS;
        }
    }

    /**
     * Starts navigating the route given in the context (through its segments' ends); without one,
     * a route from the request's origin (or the last fix) to its destination.
     */
    public int startNavigationWithRoute(byte[] data) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            AutoSdkServiceNavigation.NavigationRouteContext context;
            try {
                context = AutoSdkServiceNavigation.NavigationRouteContext.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return INVALID_PARAMETER;
            }
            DirectionsProtoc.RouteRequest request = context.getRouteRequest();
            // The route's start, then the end of each of its segments.
            List<double[]> points = new ArrayList<>();
            for (DirectionsProtoc.GuidanceSegment segment : context.getRoute().getSegmentList()) {
                List<double[]> shape = new ArrayList<>();
                for (DirectionsProtoc.Edge edge : segment.getEdgeList()) {
                    shape.addAll(RouteGeometry.decodePolyline(edge.getEncodedPolyline()));
                }
                if (!shape.isEmpty()) {
                    if (points.isEmpty()) {
                        points.add(shape.get(0));
                    }
                    points.add(shape.get(shape.size() - 1));
                }
            }
            if (points.isEmpty() && request.hasDestination()) {
                if (request.hasOrigin()) {
                    points.add(new double[]{request.getOrigin().getLatLon().getLat(), request.getOrigin().getLatLon().getLon()});
                } else if (lastFix != null) {
                    points.add(new double[]{lastFix.getLatitude(), lastFix.getLongitude()});
                }
                points.add(new double[]{request.getDestination().getLatLon().getLat(), request.getDestination().getLatLon().getLon()});
            }
            if (points.size() < 2) {
                return ROUTE_NOT_FOUND;
            }
            List<Stop> stops = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                int waypointIndex = i == 0 || i == points.size() - 1 ? -1 : i - 1;
                stops.add(new Stop(points.get(i)[0], points.get(i)[1], "", waypointIndex));
            }
            int style = request.hasStyle() ? request.getStyle().getNumber() : -1;
            beginSession(newRoute(stops, style, false), stops.size() - 2, false, RouteGeometry.DRIVING_SPEED_MPS);
            return SUCCESS;
        }
    }

    /** Ends the navigation: EVENT_NAVIGATION_SESSION_COMPLETED. */
    public int stopNavigation() {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            if (session == null) {
                return NO_NAVIGATION_SESSION;
            }
            endSession();
            return SUCCESS;
        }
    }

    public int pauseNavigation() {
        return setPaused(true);
    }

    public int resumeNavigation() {
        return setPaused(false);
    }

    private int setPaused(boolean paused) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            if (session == null) {
                return NO_NAVIGATION_SESSION;
            }
            if (!session.simulate || session.paused == paused) {
                return INVALID_REQUEST;
            }
            session.paused = paused;
            return SUCCESS;
        }
    }

    /**
     * Compares the given route (what is left of it, when it is the one navigated) with a new one
     * from the current position through its remaining waypoints: EVENT_NAVIGATION_DYNAMIC_REROUTE.
     */
    public int dynamicRerouteRequest(String routeId) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            Route route = routes.get(routeId);
            if (route == null) {
                return ROUTE_NOT_FOUND;
            }
            Session s = session != null && session.route == route ? session : null;
            Stop from = currentPosition();
            if (from == null) {
                return ROUTE_GENERATE_FAILED;
            }
            Route alternative = newRoute(remainingStops(route, s, from), route.style, false);
            double current = s != null ? route.length - s.along : route.length;
            emit(SdkServiceEventCode.EVENT_NAVIGATION_DYNAMIC_REROUTE, SUCCESS, null,
                    AutoSdkServiceNavigation.DynamicRerouteInfo.newBuilder()
                            .setDeltaDistance((int) Math.round(alternative.length - current))
                            .setDeltaEta(RouteGeometry.timeFor(alternative.length) - RouteGeometry.timeFor(current))
                            .setIsAlreadyRerouted(false)
                            .setRouteInfo(routeInfo(alternative, s, null))
                            .build());
            return SUCCESS;
        }
    }

    /** Navigates on from the current position to the request's new destination through its waypoints. */
    public int requestUpdateRoute(byte[] data) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            AutoSdkServiceNavigation.UpdateRouteRequest request;
            try {
                request = AutoSdkServiceNavigation.UpdateRouteRequest.parseFrom(data);
            } catch (InvalidProtocolBufferException e) {
                return INVALID_PARAMETER;
            }
            if (session == null) {
                return NO_NAVIGATION_SESSION;
            }
            if (!request.getDestination().hasRooftopGeocode()) {
                return INVALID_PARAMETER;
            }
            List<Stop> stops = new ArrayList<>();
            stops.add(currentPosition());
            for (int i = 0; i < request.getWayPointsCount(); i++) {
                if (request.getWayPoints(i).hasRooftopGeocode()) {
                    stops.add(stopOf(request.getWayPoints(i), i));
                }
            }
            stops.add(stopOf(request.getDestination(), -1));
            int style = request.hasStyle() ? request.getStyle().getNumber() : session.route.style;
            session.waypointCount = request.getWayPointsCount();
            changeRoute(session, newRoute(stops, style, false), AutoSdkServiceNavigation.RouteInfo.Reason.CAUSE_WAYPOINT_CHANGE);
            return SUCCESS;
        }
    }

    /** Says the maneuver of a segment of the navigated route: EVENT_NAVIGATION_PLAY_VOICE_GUIDANCE. */
    public int playSegmentAudio(int segmentIndex) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            if (session == null) {
                return NO_NAVIGATION_SESSION;
            }
            if (segmentIndex < 0 || segmentIndex >= session.route.legCount()) {
                return INVALID_PARAMETER;
            }
            prompt(session, segmentIndex);
            return SUCCESS;
        }
    }

    /** The highway exits of a segment of the navigated route; straight legs have none. */
    public byte[] getHighwayExistsBySegment(int segmentIndex) {
        synchronized (lock) {
            if (!running) {
                return null;
            }
            int status = SUCCESS;
            if (session == null) {
                status = NO_NAVIGATION_SESSION;
            } else if (segmentIndex < 0 || segmentIndex >= session.route.legCount()) {
                status = INVALID_PARAMETER;
            }
            return AutoSdkServiceNavigation.SegmentHighwayExitResponse.newBuilder()
                    .setStatus(statusCode(status)).build().toByteArray();
        }
    }

    /** With where-am-I on, each fix is followed by EVENT_INTERSECTION_UPDATE. */
    public int toggleWhereAmI(int enabled) {
        synchronized (lock) {
            if (!running) {
                return SERVICE_NOT_AVAILABLE;
            }
            whereAmI = enabled != 0;
            return SUCCESS;
        }
    }

    /** A route's display form: one segment per leg, one edge of shape points each. */
    public byte[] getDisplayRoute(String routeId) {
        synchronized (lock) {
            Route route = running ? routes.get(routeId) : null;
            if (route == null) {
                return null;
            }
            AutoSdkServiceNavigation.DisplayRouteInfo.Builder display = AutoSdkServiceNavigation.DisplayRouteInfo.newBuilder()
                    .setRouteId(route.id).setFullGuidance(true).setRawRouteData(directionsRoute(route).toByteString());
            for (int i = 0; i < route.legCount(); i++) {
                int length = (int) Math.round(route.legLength[i]);
                display.addSegments(AutoSdkServiceNavigation.DisplayRouteInfo.DisplaySegmentInfo.newBuilder()
                        .setTurnType(turnType(route.turnType(i)))
                        .setLength(length)
                        .addEdges(AutoSdkServiceNavigation.DisplayRouteInfo.DisplayEdgeInfo.newBuilder()
                                .setLength(length).setShapePoints(route.legPolyline(i))));
            }
            return display.build().toByteArray();
        }
    }

    public byte[] getRouteSummary(String routeId) {
        synchronized (lock) {
            Route route = running ? routes.get(routeId) : null;
            return route == null ? null : routeInfo(route, session != null && session.route == route ? session : null, null).toByteArray();
        }
    }

    /** The turns of the route last announced as new: per leg its maneuver, place, length and time. */
    public byte[] getTurnList() {
        synchronized (lock) {
            Route route = running ? guidanceRoute : null;
            if (route == null) {
                return null;
            }
            AutoSdkServiceNavigation.TurnSummaryResponse.Builder turns = AutoSdkServiceNavigation.TurnSummaryResponse.newBuilder()
                    .setRouteId(route.id).setFullGuidance(true);
            for (int i = 0; i < route.legCount(); i++) {
                Stop end = route.stops.get(i + 1);
                turns.addSegments(AutoSdkServiceNavigation.SegmentInfo.newBuilder()
                        .setTurnType(turnType(route.turnType(i)))
                        .setTurnIndex(i)
                        .setLength((int) Math.round(route.legLength[i]))
                        .setTimeCost(RouteGeometry.timeFor(route.legLength[i]))
                        .setStreetName(end.name)
                        .setLat((int) Math.round(end.lat * 1e5))
                        .setLon((int) Math.round(end.lon * 1e5)));
            }
            return turns.build().toByteArray();
        }
    }

    /** The last fix, for the map service; null when there is none or the engine is not running. */
    GpsData lastFix() {
        synchronized (lock) {
            return running ? lastFix : null;
        }
    }

    boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    // ---------------------------------------------------------------- navigation

    private void beginSession(Route route, int waypointCount, boolean simulate, double speed) {
        if (session != null && session.ticker != null) {
            session.ticker.cancel(false);
        }
        final Session s = new Session();
        session = s;
        s.waypointCount = waypointCount;
        s.setRoute(route);
        announce(s, AutoSdkServiceNavigation.RouteInfo.Reason.CAUSE_NEW_ROUTE);
        if (simulate) {
            s.simulate = true;
            s.simulateSpeed = speed;
            s.ticker = engine.scheduleAtFixedRate(() -> simulate(s), SIMULATION_TICK_MS, SIMULATION_TICK_MS,
                    TimeUnit.MILLISECONDS);
        }
    }

    /** One step of a simulated drive, on the engine thread. */
    private void simulate(Session s) {
        synchronized (lock) {
            if (session != s || s.paused) {
                return;
            }
            Match p = s.route.pointAt(s.simulateAlong);
            double heading = s.route.headingAt(p.leg, p.alongLeg);
            s.simulateAlong = Math.min(s.route.length, s.simulateAlong + s.simulateSpeed * SIMULATION_TICK_MS / 1000.0);
            drive(p.lat, p.lon, heading, s.simulateSpeed, 0, System.currentTimeMillis(), true);
        }
    }

    /** Follows one position along the navigated route and sends what it brings. */
    private void drive(double lat, double lon, double heading, double speed, double altitude, long time,
                       boolean simulated) {
        Session s = session;
        Match m = match(s, lat, lon);
        if (!simulated && m.offRoute > DEVIATION_DISTANCE_M) {
            emit(SdkServiceEventCode.EVENT_NAVIGATION_DEVIATION_STATE_CHANGE, statusOn(), null, null);
            changeRoute(s, newRoute(remainingStops(s.route, s, new Stop(lat, lon, "", -1)), s.route.style, false),
                    AutoSdkServiceNavigation.RouteInfo.Reason.CAUSE_DEVIATION_RECOVERY);
            emit(SdkServiceEventCode.EVENT_NAVIGATION_DEVIATION_STATE_CHANGE, statusOff(), null, null);
            m = match(s, lat, lon);
        }
        Route route = s.route;
        s.position = m;
        s.along = route.legStart[m.leg] + m.alongLeg;
        AutoSdkServiceNavigation.VehicleLocationInfo matched =
                vehicle(m.lat, m.lon, route.headingAt(m.leg, m.alongLeg), speed, altitude);
        emit(SdkServiceEventCode.EVENT_MAP_MATCHING_FEEDBACK, SUCCESS, null,
                AutoSdkServiceNavigation.MapMatchingFeedback.newBuilder()
                        .setRawLocationInfo(vehicle(lat, lon, heading, speed, altitude))
                        .setMatchedLocationInfo(matched).setVehicleLocationInfo(matched)
                        .setActiveRoute(1).setUtcTime(time).build());
        if (s.approachLeg != m.leg) {
            approachEnded(s);
        }
        for (int k = 1; k < route.stops.size() - 1; k++) {
            Stop waypoint = route.stops.get(k);
            double d = RouteGeometry.distance(m.lat, m.lon, waypoint.lat, waypoint.lon);
            if (!s.reached[k] && (m.leg >= k || (m.leg == k - 1 && d <= ARRIVAL_RADIUS_M))) {
                s.reached[k] = true;
                arrival(AutoSdkServiceNavigation.LocationArrival.LocationType.WAYPOINT, waypoint.waypointIndex, false);
            }
            if (s.reached[k] && !s.left[k] && m.leg >= k && d > ARRIVAL_RADIUS_M) {
                s.left[k] = true;
                arrival(AutoSdkServiceNavigation.LocationArrival.LocationType.WAYPOINT, waypoint.waypointIndex, true);
            }
        }
        Stop destination = route.destination();
        boolean arrived = m.leg == route.legCount() - 1
                && RouteGeometry.distance(m.lat, m.lon, destination.lat, destination.lon) <= ARRIVAL_RADIUS_M;
        emit(SdkServiceEventCode.EVENT_NAVIGATION_UPDATE_STATUS, SUCCESS, null, statusInfo(s, matched));
        if (arrived) {
            approachEnded(s);
            arrival(AutoSdkServiceNavigation.LocationArrival.LocationType.DESTINATION, -1, false);
            endSession();
        } else if (s.approachLeg != m.leg && route.legLength[m.leg] - m.alongLeg <= APPROACH_DISTANCE_M) {
            s.approachLeg = m.leg;
            emit(SdkServiceEventCode.EVENT_NAVIGATION_APPROACHING_MANEUVER_POINT, statusOn(), null, null);
            prompt(s, m.leg);
        }
    }

    /**
     * Where a position is on the navigated route: on the current leg, or on the next once at the
     * current one's end, or once past the next one's start and closer to it (a sharp turn back).
     */
    private Match match(Session s, double lat, double lon) {
        Route route = s.route;
        Match m = route.project(s.leg, lat, lon);
        while (s.leg < route.legCount() - 1) {
            Match next = route.project(s.leg + 1, lat, lon);
            boolean past = m.alongLeg >= route.legLength[s.leg] - 0.01 || next.alongLeg > 0 && next.offRoute < m.offRoute;
            if (!past || next.offRoute > m.offRoute + 0.01) {
                break;
            }
            s.leg++;
            m = next;
        }
        return m;
    }

    /** The position, then the waypoints of the route not yet reached, then its destination. */
    private static List<Stop> remainingStops(Route route, Session s, Stop from) {
        List<Stop> stops = new ArrayList<>();
        stops.add(from);
        for (int k = 1; k < route.stops.size() - 1; k++) {
            if (s == null || !s.reached[k]) {
                stops.add(route.stops.get(k));
            }
        }
        stops.add(route.destination());
        return stops;
    }

    /** The vehicle's position: on the navigated route, else the last fix; null with neither. */
    private Stop currentPosition() {
        if (session != null) {
            Match p = session.position;
            Stop origin = session.route.stops.get(0);
            return p != null ? new Stop(p.lat, p.lon, "", -1) : origin;
        }
        return lastFix == null ? null : new Stop(lastFix.getLatitude(), lastFix.getLongitude(), "", -1);
    }

    private void changeRoute(Session s, Route route, AutoSdkServiceNavigation.RouteInfo.Reason reason) {
        s.travelledBefore += s.along;
        approachEnded(s);
        s.setRoute(route);
        announce(s, reason);
    }

    private void announce(Session s, AutoSdkServiceNavigation.RouteInfo.Reason reason) {
        guidanceRoute = s.route;
        emit(SdkServiceEventCode.EVENT_NAVIGATION_NEW_ROUTE, SUCCESS, null, routeInfo(s.route, s, reason));
    }

    private void endSession() {
        Session s = session;
        session = null;
        if (s.ticker != null) {
            s.ticker.cancel(false);
        }
        approachEnded(s);
        double total = s.travelledBefore + s.along;
        emit(SdkServiceEventCode.EVENT_NAVIGATION_SESSION_COMPLETED, SUCCESS, null,
                AutoSdkServiceNavigation.NavigationSessionCompleteInfo.newBuilder()
                        .setErrorCode(SUCCESS)
                        .setTotalDistance((int) Math.round(total))
                        .setTotalTime(RouteGeometry.timeFor(total)).build());
    }

    /** Ends the approach of a maneuver, if one is on: APPROACHING_MANEUVER_POINT OFF. */
    private void approachEnded(Session s) {
        if (s.approachLeg >= 0) {
            s.approachLeg = -1;
            emit(SdkServiceEventCode.EVENT_NAVIGATION_APPROACHING_MANEUVER_POINT, statusOff(), null, null);
        }
    }

    private void arrival(AutoSdkServiceNavigation.LocationArrival.LocationType type, int waypointIndex, boolean leave) {
        AutoSdkServiceNavigation.LocationArrival.Builder arrival = AutoSdkServiceNavigation.LocationArrival.newBuilder()
                .setLocationType(type).setTurnType(turnType(RouteGeometry.TURN_LOCATION_AHEAD)).setLeave(leave);
        if (waypointIndex >= 0) {
            arrival.setWayPointIndex(waypointIndex);
        }
        emit(SdkServiceEventCode.EVENT_NAVIGATION_LOCATION_ARRIVAL, SUCCESS, null, arrival.build());
    }

    /** The voice prompt of a leg's maneuver, its distance from the position when it is the current leg. */
    private void prompt(Session s, int leg) {
        Route route = s.route;
        double meters = route.legLength[leg];
        if (s.position != null && leg == s.position.leg) {
            meters -= s.position.alongLeg;
        }
        int unit = profile.hasUnit() ? profile.getUnit().getNumber() : 0;
        emit(SdkServiceEventCode.EVENT_NAVIGATION_PLAY_VOICE_GUIDANCE, SUCCESS, null,
                AutoSdkServiceNavigation.AudioGuidance.newBuilder()
                        .addTtsString(RouteGeometry.prompt(route.turnType(leg), meters, route.stops.get(leg + 1).name, unit))
                        .build());
    }

    private AutoSdkServiceNavigation.NavigationStatusInfo statusInfo(Session s, AutoSdkServiceNavigation.VehicleLocationInfo matched) {
        Route route = s.route;
        Match m = s.position;
        AutoSdkServiceNavigation.NavigationStatusInfo.Builder status = AutoSdkServiceNavigation.NavigationStatusInfo.newBuilder()
                .setCurrentSegment(m.leg)
                .setCurrentEdgeIndex(0)
                .setCurrentPointIndex(0)
                .setSessionMode(s.simulate ? AutoSdkServiceNavigation.NavigationStatusInfo.SessionMode.SESSION_MODE_SIMULATE
                        : AutoSdkServiceNavigation.NavigationStatusInfo.SessionMode.SESSION_MODE_REAL)
                .setStatus(AutoSdkServiceNavigation.NavigationStatusInfo.NavigationStatus.NAVIGATION_STATUS_NORMAL)
                .setMatchedLocationInfo(matched)
                .setForwardWaypointIndex(forwardWaypointIndex(route, s))
                .setFullGuidance(1)
                .setDistanceToTurn((int) Math.round(route.legLength[m.leg] - m.alongLeg))
                .setTraveledDistance((int) Math.round(s.along))
                .setTraveledTime(RouteGeometry.timeFor(s.along))
                .setTurnType(turnType(route.turnType(m.leg)))
                .setCurrentManeuverInfo(maneuver(route, m.leg))
                .setCurStreetName(route.stops.get(m.leg + 1).name);
        if (m.leg + 1 < route.legCount()) {
            status.setNextManeuverInfo(maneuver(route, m.leg + 1));
            status.setNextStreetName(route.stops.get(m.leg + 2).name);
        }
        for (int k = m.leg + 1; k < route.stops.size(); k++) {
            if (k < route.stops.size() - 1 && s.reached[k]) {
                continue;
            }
            double distance = route.legStart[k - 1] + route.legLength[k - 1] - s.along;
            status.addEtaInfo(AutoSdkServiceNavigation.TravelEstimation.newBuilder()
                    .setDistance((int) Math.round(distance))
                    .setTime(RouteGeometry.timeFor(distance)));
        }
        return status.build();
    }

    private static AutoSdkServiceNavigation.ManeuverInfo maneuver(Route route, int leg) {
        AutoSdkServiceNavigation.ManeuverInfo.Builder maneuver = AutoSdkServiceNavigation.ManeuverInfo.newBuilder()
                .setTurnType(turnType(route.turnType(leg))).setTurnIndex(leg);
        if (leg + 1 < route.legCount()) {
            maneuver.setNextSegmentHeadingDegree((int) Math.round(route.headingAt(leg + 1, 0)));
        }
        return maneuver.build();
    }

    /** Index of the next waypoint not reached, or the count of waypoints when all are. */
    private static int forwardWaypointIndex(Route route, Session s) {
        for (int k = 1; k < route.stops.size() - 1; k++) {
            if (s == null || !s.reached[k]) {
                return route.stops.get(k).waypointIndex;
            }
        }
        return s != null ? s.waypointCount : route.stops.size() - 2;
    }

    private AutoSdkServiceNavigation.IntersectionStreetUpdate whereAmIInfo() {
        AutoSdkServiceNavigation.IntersectionStreetUpdate.Builder update =
                AutoSdkServiceNavigation.IntersectionStreetUpdate.newBuilder();
        if (session != null && session.position != null) {
            Route route = session.route;
            int leg = session.position.leg;
            update.setCurStreetName(route.stops.get(leg + 1).name);
            update.setForwardIntersectionDistance((int) Math.round(route.legLength[leg] - session.position.alongLeg));
            if (leg + 2 < route.stops.size()) {
                update.addForwardStreetName(route.stops.get(leg + 2).name);
            }
            if (leg > 0) {
                update.addPrevStreetName(route.stops.get(leg).name);
            }
        }
        return update.build();
    }

    // ---------------------------------------------------------------- routes and messages

    private Route newRoute(List<Stop> stops, int style, boolean estimateOnly) {
        Route route = new Route(UUID.randomUUID().toString(), stops, style, estimateOnly);
        routes.put(route.id, route);
        return route;
    }

    private static List<Stop> chain(Stop start, List<Stop> waypoints, Stop destination) {
        List<Stop> stops = new ArrayList<>();
        stops.add(start);
        stops.addAll(waypoints);
        stops.add(destination);
        return stops;
    }

    /** All orders of the waypoints, the given order first. */
    private static void permute(List<Stop> rest, List<Stop> prefix, List<List<Stop>> orders) {
        if (rest.isEmpty()) {
            orders.add(new ArrayList<>(prefix));
            return;
        }
        for (int i = 0; i < rest.size(); i++) {
            List<Stop> others = new ArrayList<>(rest);
            prefix.add(others.remove(i));
            permute(others, prefix, orders);
            prefix.remove(prefix.size() - 1);
        }
    }

    private static Stop stopOf(Entity entity, int waypointIndex) {
        return new Stop(entity.getRooftopGeocode().getLat(), entity.getRooftopGeocode().getLon(),
                entity.hasName() ? entity.getName() : "", waypointIndex);
    }

    /** The route in the directions service's form: its summary and one segment per leg. */
    static DirectionsProtoc.Route directionsRoute(Route route) {
        DirectionsProtoc.Route.Builder builder = DirectionsProtoc.Route.newBuilder().setRouteInfo(directionsRouteInfo(route));
        for (int i = 0; i < route.legCount(); i++) {
            builder.addSegment(DirectionsProtoc.GuidanceSegment.newBuilder()
                    .addEdge(DirectionsProtoc.Edge.newBuilder().setEncodedPolyline(route.legPolyline(i))));
        }
        return builder.build();
    }

    private static DirectionsProtoc.RouteInfo directionsRouteInfo(Route route) {
        DirectionsProtoc.RouteInfo.Builder info = DirectionsProtoc.RouteInfo.newBuilder()
                .setEstimateOnly(route.estimateOnly)
                .setTravelDistInMeter((int) Math.round(route.length))
                .setTravelTimeInSecond(RouteGeometry.timeFor(route.length));
        if (!route.estimateOnly) {
            info.addAllOverviewPoints(route.overviewPoints());
        }
        return info.build();
    }

    private static AutoSdkServiceNavigation.RouteInfo routeInfo(Route route, Session s,
                                                                AutoSdkServiceNavigation.RouteInfo.Reason reason) {
        AutoSdkServiceNavigation.RouteInfo.Builder info = AutoSdkServiceNavigation.RouteInfo.newBuilder()
                .setRouteId(route.id)
                .setRouteInfo(directionsRouteInfo(route))
                .setFullGuidance(true)
                .setForwardWaypointIndex(forwardWaypointIndex(route, s))
                .setRawRouteData(directionsRoute(route).toByteString());
        if (route.style >= 0) {
            info.setStyle(DirectionsProtoc.RouteStyle.forNumber(route.style));
        }
        if (reason != null) {
            info.setReason(reason);
        }
        return info.build();
    }

    private static AutoSdkServiceNavigation.VehicleLocationInfo vehicle(double lat, double lon, double heading,
                                                                       double speed, double altitude) {
        return AutoSdkServiceNavigation.VehicleLocationInfo.newBuilder().setLatitude(lat).setLongitude(lon)
                .setHeading(heading).setSpeed(speed).setAltitude(altitude).build();
    }

    private static AutoSdkServiceNavigation.TurnType turnType(int number) {
        return AutoSdkServiceNavigation.TurnType.forNumber(number);
    }

    private static SdkServiceStatusCode statusCode(int number) {
        return SdkServiceStatusCode.forNumber(number);
    }

    private static int statusOn() {
        return SdkServiceStatusCode.STATUS_ON.getNumber();
    }

    private static int statusOff() {
        return SdkServiceStatusCode.STATUS_OFF.getNumber();
    }

    /** Queues an event for the callback, to be sent from the engine thread in order. */
    private void emit(SdkServiceEventCode event, int status, String sessionId, MessageLite data) {
        if (engine == null) {
            return;
        }
        SdkEventData.Builder builder = SdkEventData.newBuilder().setEvent(event)
                .setStatus(SdkServiceStatus.newBuilder().setStatusCode(statusCode(status)));
        if (sessionId != null) {
            builder.setSessionId(sessionId);
        }
        if (data != null) {
            builder.setEventData(data.toByteString());
        }
        final byte[] bytes = builder.build().toByteArray();
        engine.execute(() -> {
            AutoSdkNavigationServiceCallback target = callback;
            if (target != null) {
                target.autoSdkNavigationStatusCallback(bytes);
            }
        });
    }
}
