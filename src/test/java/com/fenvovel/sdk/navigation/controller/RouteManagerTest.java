/*
 * Runs the RouteManager and NavigationManager singletons against the engine that TestSdk starts.
 * Each test feeds a GPS fix through LocationManager, asks for routes between the corners of a
 * rectangle, and reads the answers from a listener. calculateRoute reports its routes
 * asynchronously, so the listener puts each callback into a blocking queue and the test waits on
 * it with a timeout. Distances are checked against Android's geodesic distance and times against a
 * fixed 50 km/h. setUp starts the SDK and registers the listeners. tearDown must stop any running
 * navigation and wait for its end before removing the listeners and releasing the engine.
 */
package com.fenvovel.sdk.navigation.controller;

import static com.fenvovel.sdk.TestSdk.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.exception.InitialiseException;
import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.navigation.listener.RouteListener;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.RouteError;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.RouteStyle;
import com.fenvovel.sdk.navigation.model.Segment;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.WayPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RouteManagerTest {
    /**
     * How long a test waits for a listener callback before failing.
     */
    private static final long TIMEOUT_S = 10;
    /** The engine drives at one fixed speed, 50 km/h. */
    private static final double SPEED_MPS = 50 / 3.6;

    /** Corners of a rectangle near Berlin, about 2.2 km high and 3.4 km wide. */
    private static final Point A = new Point(52.50, 13.40);
    /**
     * B is due north of A, C due east of B and D due south of C, so A-B-C-D walks three sides of
     * the rectangle.
     */
    private static final Point B = new Point(52.52, 13.40);
    private static final Point C = new Point(52.52, 13.45);
    private static final Point D = new Point(52.50, 13.45);

    /**
     * Both managers are shared singletons, so listeners added here must be removed in tearDown.
     */
    private final RouteManager routeManager = RouteManager.getInstance();
    private final NavigationManager navigationManager = NavigationManager.getInstance();

    /**
     * Filled by the route listener and drained by calculate, which blocks on poll until a result
     * arrives or TIMEOUT_S runs out.
     */
    private final BlockingQueue<Result> routeResults = new LinkedBlockingQueue<>();
    /** Hears the navigation's routes and its end. */
    private final NavigationManagerTest.Recorder navigationEvents = new NavigationManagerTest.Recorder();

    /** What one RouteListener call brought: routes on completion, an error on failure. */
    private static final class Result {
        /**
         * Null when the calculation failed.
         */
        final List<RouteInfo> routes;
        final RouteError error;
        /**
         * Holds the route name from the settings, which is what the tests compare it to.
         */
        final String correlationId;

        Result(List<RouteInfo> routes, RouteError error, String correlationId) {
            this.routes = routes;
            this.error = error;
            this.correlationId = correlationId;
        }
    }

    /**
     * Each callback adds exactly one Result: routes with a null error on success, a null route
     * list with the error on failure.
     */
    private final RouteListener routeListener = new RouteListener() {
        @Override
        public void onRouteCalculationCompleted(List<RouteInfo> routeInfos, String correlationId) {
            routeResults.add(new Result(routeInfos, null, correlationId));
        }

        @Override
        public void onRouteCalculationFailed(RouteError error, String correlationId) {
            routeResults.add(new Result(null, error, correlationId));
        }
    };

    @Before
    public void setUp() throws InterruptedException {
        TestSdk.start();
        routeManager.addRouteListener(routeListener);
        navigationManager.addNavigationRouteListener(navigationEvents);
        navigationManager.addNavigationStatusListener(navigationEvents);
    }

    @After
    public void tearDown() throws InterruptedException {
        // The managers outlive the test: a navigation still running is stopped, and its end heard,
        // before the engine goes.
        if (navigationManager.getNavigationData().isNavigationStarted()) {
            // Waits for one "stopped" event so the engine is not released while navigation is
            // still shutting down.
            navigationManager.stopNavigation();
            navigationEvents.await("stopped", 1);
        }
        routeManager.removeRouteListener(routeListener);
        navigationManager.removeNavigationRouteListener(navigationEvents);
        navigationManager.removeNavigationStatusListener(navigationEvents);
        InitialiseManager.getInstance().release();
    }

    // ---------------------------------------------------------------- helpers

    private static void feedFix(Point point) {
        // Only latitude and longitude are set. After this call, a calculation starts from this
        // point, as the route assertions below rely on.
        Location location = new Location("gps");
        location.setLatitude(point.getLatitude());
        location.setLongitude(point.getLongitude());
        LocationManager.getInstance().updateLocation(location);
    }

    /**
     * The name is the same as the id, and the reroute test reads those names back as segment
     * street names.
     */
    private static WayPoint wayPoint(String id, Point point) {
        WayPoint wayPoint = new WayPoint();
        wayPoint.setId(id);
        wayPoint.setName(id);
        wayPoint.setCoordinates(point);
        return wayPoint;
    }

    private static RouteSettings settings(String name, WayPoint destination, WayPoint... waypoints) {
        RouteSettings settings = new RouteSettings();
        settings.setRouteName(name);
        settings.setDestination(destination);
        if (waypoints.length > 0) {
            // Wrapped in an ArrayList so the list can be resized or reordered, unlike the
            // fixed-size Arrays.asList. With no waypoints, the settings keep their own default.
            settings.setWaypoints(new ArrayList<>(Arrays.asList(waypoints)));
        }
        return settings;
    }

    /**
     * The call itself must return Successful. Failures such as a missing fix still arrive later
     * through the listener as a Result with an error.
     */
    private Result calculate(RouteSettings settings) throws InterruptedException {
        assertEquals(Status.Successful, routeManager.calculateRoute(settings));
        Result result = routeResults.poll(TIMEOUT_S, TimeUnit.SECONDS);
        assertNotNull("route listener heard nothing", result);
        return result;
    }

    /** Length of a path through the points on the earth (Android's own geodesic distance). */
    private static double length(Point... points) {
        // Adds up each leg's distance in metres: one point gives 0, and A, B, C, D gives three
        // legs. The one-element array is reused because distanceBetween writes the distance into
        // result[0].
        double sum = 0;
        float[] result = new float[1];
        for (int i = 1; i < points.length; i++) {
            Location.distanceBetween(points[i - 1].getLatitude(), points[i - 1].getLongitude(),
                    points[i].getLatitude(), points[i].getLongitude(), result);
            sum += result[0];
        }
        return sum;
    }

    /** Distance within 0.5 % of the path (the engine counts on a sphere), time at 50 km/h. */
    private static void assertRouteFollows(RouteInfo route, Point... points) {
        // For a 3000 m path the distance may be off by 15 m. Time is checked against the route's
        // own distance, for example 1389 m / 13.89 m/s ≈ 100 s, within 1 s.
        double expected = length(points);
        assertEquals(expected, route.getTravelDistanceInMeters(), expected * 0.005);
        assertEquals(route.getTravelDistanceInMeters() / SPEED_MPS, route.getTravelTimeInSeconds(), 1);
    }

    /**
     * The point count must match exactly. Each point may differ by at most 1e-5 degrees, which is
     * about a metre.
     */
    private static void assertOverview(List<LatLon> overview, Point... points) {
        assertEquals(points.length, overview.size());
        for (int i = 0; i < points.length; i++) {
            assertEquals(points[i].getLatitude(), overview.get(i).getLat(), 1e-5);
            assertEquals(points[i].getLongitude(), overview.get(i).getLon(), 1e-5);
        }
    }

    /** Calculates a route from A to B and navigates it; returns the settings it was made with. */
    private RouteSettings navigateFromAToB() throws InterruptedException {
        // Waiting for one "newRoute" event ensures navigation is running before the caller goes
        // on. tearDown then stops it.
        feedFix(A);
        RouteSettings settings = settings("drive", wayPoint("b", B));
        RouteInfo route = calculate(settings).routes.get(0);
        assertEquals(Status.Successful, navigationManager.startNavigation(route.getRouteId()));
        navigationEvents.await("newRoute", 1);
        return settings;
    }

    // ---------------------------------------------------------------- routes

    @Test
    public void calculatedRoutesFollowTheirPointsAndCarryTheCorrelationId() throws InterruptedException {
        // Asks for up to two routes from A to D through B then C.
        feedFix(A);
        RouteSettings settings = settings("commute", wayPoint("d", D), wayPoint("b", B), wayPoint("c", C));
        settings.setMaxRouteNumber(2);

        Result result = calculate(settings);

        assertEquals("commute", result.correlationId);
        assertEquals(2, result.routes.size());
        RouteInfo given = result.routes.get(0);
        RouteInfo other = result.routes.get(1);
        // The first route keeps the waypoints' order; the second visits them the other way round.
        assertRouteFollows(given, A, B, C, D);
        // Only the corner points appear in the overview, so the route runs straight between them.
        assertOverview(given.getOverviewPointsList(), A, B, C, D);
        assertRouteFollows(other, A, C, B, D);
        assertOverview(other.getOverviewPointsList(), A, C, B, D);
        // The two routes must be told apart by id, because startNavigation takes an id.
        assertNotEquals(given.getRouteId(), other.getRouteId());
    }

    @Test
    public void withoutAFixTheCalculationFailsWithCannotGetGps() throws InterruptedException {
        // No fix was fed, so there is no start point. The call still returns Successful, and the
        // failure comes back through the listener with the same correlation id.
        Result result = calculate(settings("nofix", wayPoint("b", B)));

        assertNull(result.routes);
        assertEquals(RouteError.CANNOT_GET_GPS, result.error);
        assertEquals("nofix", result.correlationId);
    }

    @Test
    public void etaOutputAndRouteStyleReachTheRequest() throws InterruptedException {
        // With ETA output the route is estimated only: no overview points, but distance and time
        // are still computed, and the requested style comes back unchanged.
        feedFix(A);
        RouteSettings settings = settings("eta", wayPoint("c", C));
        settings.setRouteOutputOption(RouteSettings.ROUTE_OUTPUT_ETA);
        settings.setRouteStyle(RouteStyle.ROUTE_STYLE_SHORTEST);

        RouteInfo route = calculate(settings).routes.get(0);

        assertTrue(route.isEstimatedOnly());
        assertTrue(route.getOverviewPointsList().isEmpty());
        assertRouteFollows(route, A, C);
        assertEquals(RouteStyle.ROUTE_STYLE_SHORTEST, route.getRouteStyle());
    }

    @Test
    public void synchronizedRouteRunsFromTheStartLocationToTheDestination() {
        // The synchronous variant takes the start point as a parameter instead of a fix and
        // returns the routes directly, without the listener.
        List<RouteInfo> routes = routeManager.calculateRouteSynchronized(
                settings("sync", wayPoint("d", D)), wayPoint("start", B));

        assertEquals(1, routes.size());
        assertRouteFollows(routes.get(0), B, D);
        assertOverview(routes.get(0).getOverviewPointsList(), B, D);
    }

    @Test
    public void optimisedWaypointsAreVisitedNearestFirst() throws InterruptedException {
        feedFix(A);
        WayPoint far = wayPoint("c", C);
        WayPoint near = wayPoint("b", B);
        // a null waypoint is skipped, as in a route without optimisation
        RouteSettings settings = settings("optimised", wayPoint("d", D), far, null, near);
        // Far is listed before near. A to B is about 2.2 km, while A to C runs diagonally across
        // the rectangle, about 4 km.
        settings.setOptimizeWayPoints(true);

        RouteInfo route = calculate(settings).routes.get(0);

        // The caller's own waypoints, nearest to the fix first, and the route takes that order.
        assertEquals(2, settings.getWaypoints().size());
        // The null is gone and the remaining waypoints are reordered by distance from the fix,
        // with the caller's own instances kept.
        assertSame(near, settings.getWaypoints().get(0));
        assertSame(far, settings.getWaypoints().get(1));
        assertRouteFollows(route, A, B, C, D);
        assertOverview(route.getOverviewPointsList(), A, B, C, D);
    }

    @Test
    public void updatedRouteSettingsGiveANewRouteToTheNewDestination() throws InterruptedException {
        // Navigation runs from A to B. The update below changes the destination to D and adds C as
        // a waypoint.
        navigateFromAToB();
        WayPoint destination = wayPoint("d", D);

        assertEquals(Status.Successful,
                routeManager.updateRouteSettings(settings("drive", destination, wayPoint("c", C))));

        // The reroute event carries a DisplayRouteInfo flagged as a changed destination. Its
        // segments are named after the waypoint ids, one for C and one for D.
        DisplayRouteInfo route = (DisplayRouteInfo) navigationEvents.await("reroute", 1);
        assertTrue(route.isDestinationChanged());
        List<Segment> segments = route.getSegments();
        assertEquals(2, segments.size());
        assertEquals("c", segments.get(0).getStreetName());
        assertEquals("d", segments.get(1).getStreetName());
        assertEquals(D.getLatitude(), segments.get(1).getCoordinates().getLatitude(), 1e-5);
        assertEquals(D.getLongitude(), segments.get(1).getCoordinates().getLongitude(), 1e-5);
        // The fix is still at A, so the new route runs from A through C to D, and the navigation
        // data now holds the new destination.
        assertRouteFollows(route.getRouteInfo(), A, C, D);
        assertEquals(destination, navigationManager.getNavigationData().getDestination());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void calculationRulesThrowTheMatchingException() {
        // Six waypoints are more than the allowed number, as the refusal below shows.
        WayPoint[] six = new WayPoint[6];
        for (int i = 0; i < six.length; i++) {
            six[i] = wayPoint("w" + i, B);
        }
        // Each lambda must be refused with the named exception code, checked in order: no
        // settings, no destination, too many waypoints.
        assertRefused(InitialiseException.EXCEPTION_ROUTE_SETTINGS_NOT_SET, () -> routeManager.calculateRoute(null));
        assertRefused(InitialiseException.EXCEPTION_ROUTE_SETTINGS_NOT_SET,
                () -> routeManager.calculateRouteSynchronized(null, wayPoint("start", A)));
        assertRefused(InitialiseException.EXCEPTION_ROUTE_DESTINATION_NOT_SET,
                () -> routeManager.calculateRoute(settings("none", null)));
        assertRefused(InitialiseException.EXCEPTION_MAX_NR_OF_WAYPOINTS_EXCEEDED,
                () -> routeManager.calculateRoute(settings("six", wayPoint("d", D), six)));

        // The listener is removed last so that the earlier refusals cannot come from its absence.
        // tearDown removes it again.
        routeManager.removeRouteListener(routeListener);
        assertRefused(InitialiseException.EXCEPTION_ROUTE_LISTENER_NOT_SET,
                () -> routeManager.calculateRoute(settings("unheard", wayPoint("d", D))));
    }

    @Test
    public void updateRulesThrowTheMatchingException() throws InterruptedException {
        // Updating settings is refused while no navigation runs.
        assertRefused(InitialiseException.EXCEPTION_NAVIGATION_IS_NOT_STARTED,
                () -> routeManager.updateRouteSettings(settings("drive", wayPoint("d", D))));

        // With navigation started, asking for more than one route and passing six waypoints are
        // each refused.
        navigateFromAToB();
        RouteSettings moreRoutes = settings("drive", wayPoint("d", D));
        moreRoutes.setMaxRouteNumber(2);
        WayPoint[] six = new WayPoint[6];
        for (int i = 0; i < six.length; i++) {
            six[i] = wayPoint("w" + i, C);
        }
        assertRefused(InitialiseException.EXCEPTION_MAX_ROUTE_NUMBER, () -> routeManager.updateRouteSettings(moreRoutes));
        assertRefused(InitialiseException.EXCEPTION_MAX_NR_OF_WAYPOINTS_EXCEEDED,
                () -> routeManager.updateRouteSettings(settings("drive", wayPoint("d", D), six)));
    }
}
