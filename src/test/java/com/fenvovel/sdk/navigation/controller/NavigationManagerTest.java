/*
 * Drives NavigationManager end to end as an app would. Each test starts the SDK and registers a
 * Recorder for every listener type. It then feeds a GPS fix through LocationManager, calculates a
 * route with RouteManager, and starts navigation on it. After that, more fixes or the engine's
 * simulation move the vehicle, and the test waits on the Recorder for the resulting callbacks and
 * asserts their content and order. tearDown stops any session still running and resets the shared
 * singleton NavigationSettings and voice and where-am-i flags before releasing the SDK. The static
 * helpers and Recorder are also used by NavigationEventsTest.
 */
package com.fenvovel.sdk.navigation.controller;

import static com.fenvovel.sdk.TestSdk.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.exception.InitialiseException;
import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.navigation.listener.AlertListener;
import com.fenvovel.sdk.navigation.listener.NavigationRouteListener;
import com.fenvovel.sdk.navigation.listener.NavigationStatusListener;
import com.fenvovel.sdk.navigation.listener.RouteListener;
import com.fenvovel.sdk.navigation.listener.TimeZoneUpdateListener;
import com.fenvovel.sdk.navigation.listener.TrafficRouteListener;
import com.fenvovel.sdk.navigation.listener.VoiceGuidanceListener;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.DynamicRerouteInfo;
import com.fenvovel.sdk.navigation.model.GenericAlert;
import com.fenvovel.sdk.navigation.model.LocationArrivalInfo;
import com.fenvovel.sdk.navigation.model.NavigationData;
import com.fenvovel.sdk.navigation.model.NavigationSettings;
import com.fenvovel.sdk.navigation.model.NavigationStatus;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.RouteError;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.TimeZoneInfo;
import com.fenvovel.sdk.navigation.model.TrafficIncident;
import com.fenvovel.sdk.navigation.model.TrafficRouteInfo;
import com.fenvovel.sdk.navigation.model.VoiceGuidance;
import com.fenvovel.sdk.navigation.model.WayPoint;
import com.fenvovel.sdk.navigation.model.WhereAmIInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Navigation through NavigationManager as an app drives it: the SDK is started, a route is
 * calculated from a fix, and fixes (or the engine's own simulation) move the vehicle along it.
 * The route runs 500 m north from ORIGIN to the waypoint Alpha, turns right and runs 500 m east
 * to the destination Beta.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationManagerTest {
    /**
     * Alpha lies 0.0045 degrees of latitude north of ORIGIN, which is about 0.0045 × 111,000 ≈ 500
     * m.
     */
    static final double[] ORIGIN = {52.0, 5.0};
    static final double[] ALPHA = {52.0045, 5.0};
    /**
     * Beta lies 0.0073 degrees of longitude east of Alpha. At latitude 52 a degree of longitude is
     * about 111,320 × cos 52° ≈ 68,500 m, so 0.0073 degrees is about 500 m.
     */
    static final double[] BETA = {52.0045, 5.0073};
    /** 200 m south and 200 m east of Alpha: a route ending here turns back at Alpha by 135 degrees. */
    static final double[] GAMMA = {52.0027, 5.0029};
    /**
     * Each await gives up after this many seconds and fails the test.
     */
    private static final long TIMEOUT_S = 10;

    private final Recorder recorder = new Recorder();
    private final NavigationManager navigation = NavigationManager.getInstance();
    /**
     * The settings object is the manager's own, so any change a test makes stays in effect for
     * later tests until tearDown resets it.
     */
    private final NavigationSettings settings = NavigationManager.getInstance().getNavigationSettings();

    @Before
    public void setUp() throws InterruptedException {
        TestSdk.start();
        recorder.register();
    }

    @After
    public void tearDown() throws InterruptedException {
        try {
            if (navigation.getNavigationData().isNavigationStarted()) {
                // The count is taken before stopping, so the await waits for a new stop call and
                // is not satisfied by one already recorded during the test.
                int stopped = recorder.count("stopped");
                // The stop event is awaited only when the manager accepts the stop, since
                // otherwise no stop event would come and the await would time out.
                if (navigation.stopNavigation() == Status.Successful) {
                    recorder.await("stopped", stopped + 1);
                }
            }
        } finally {
            // These resets sit in finally, so the shared settings and flags are restored even if
            // stopping fails or times out.
            settings.setSimulationMode(false);
            settings.setUnitType(NavigationSettings.UNIT_TYPE_METRIC);
            navigation.enableVoiceGuidance();
            navigation.enableWhereAmI(false);
            recorder.unregister();
            InitialiseManager.getInstance().release();
        }
    }

    @Test
    public void navigationDrivenToTheDestinationReachesAndLeavesTheWaypointAndCompletes() throws InterruptedException {
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        DisplayRouteInfo newRoute = (DisplayRouteInfo) recorder.await("newRoute", 1);
        assertEquals(route.getRouteId(), newRoute.getRouteId());
        // One segment per leg: origin to Alpha, then Alpha to Beta.
        assertEquals(2, newRoute.getSegments().size());

        // drive returns eleven points 100 m apart: the origin plus five per leg, ending exactly on
        // Beta.
        for (double[] position : drive(ORIGIN, ALPHA, BETA)) {
            fix(position[0], position[1]);
        }

        LocationArrivalInfo arrival = (LocationArrivalInfo) recorder.await("destinationReached", 1);
        assertEquals(LocationArrivalInfo.LOCATION_TYPE_DESTINATION, arrival.getLocationType());
        NavigationStatus completed = (NavigationStatus) recorder.await("stopped", 1);
        assertEquals(NavigationStatus.NOTIFICATION_NAV_SESSION_ENDED, completed.getNavigationStateNotification());
        // The total distance in the end notification matches the calculated route within 1 m.
        assertEquals(route.getTravelDistanceInMeters(), completed.getTotalDistance(), 1);
        assertFalse(navigation.getNavigationData().isNavigationStarted());

        List<String> events = recorder.names();
        // assertInOrder allows other events between these names. It proves the waypoint is reached
        // and left before arrival, and that the stop comes last.
        assertInOrder(events, "newRoute", "status0", "waypointReached:0", "waypointLeft:0", "destinationReached", "stopped");
        NavigationStatus update = (NavigationStatus) recorder.values("status0").get(0);
        assertEquals(NavigationStatus.SESSION_MODE_REAL, update.getNavigationSessionMode());
        assertEquals(NavigationStatus.NAVIGATION_STATUS_NORMAL, update.getNavigationStatus());
        // The voice list must equal exactly these two prompts, one per segment, so no other fix on
        // the drive produced a prompt.
        assertEquals(Arrays.asList("In 200 meters, turn right at Alpha", "In 300 meters, arrive at Beta"),
                recorder.values("voice"));
    }

    @Test
    public void stopNavigationEndsTheSessionStartedWithARoute() throws InterruptedException {
        RouteSettings routeSettings = routeSettings();
        RouteInfo route = calculateRoute(routeSettings);
        // This variant takes the RouteInfo and its settings instead of a route id, and must still
        // announce the route as new.
        assertEquals(Status.Successful, navigation.startNavigationWithRoute(route, routeSettings));
        DisplayRouteInfo newRoute = (DisplayRouteInfo) recorder.await("newRoute", 1);
        assertEquals(2, newRoute.getSegments().size());
        assertTrue(navigation.getNavigationData().isNavigationStarted());

        assertEquals(Status.Successful, navigation.stopNavigation());

        NavigationStatus stopped = (NavigationStatus) recorder.await("stopped", 1);
        assertEquals(NavigationStatus.NOTIFICATION_NAV_SESSION_ENDED, stopped.getNavigationStateNotification());
        assertFalse(navigation.getNavigationData().isNavigationStarted());
    }

    @Test
    public void releaseStopsASimulatedNavigationAndTheSdkStartsAgain() throws InterruptedException {
        settings.setSimulationMode(true);
        // At 1800 km/h the 1000 m route takes about two seconds, so the restarted session below
        // can reach the destination within the await timeout.
        settings.setSimulateSpeed(1800);
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        // Waiting for a first progress update ensures the simulation is running before release.
        recorder.await("status0", 1);

        // Only release is called, with no stopNavigation, so the session must end through release
        // alone and still produce a stop call.
        InitialiseManager.getInstance().release();
        recorder.await("stopped", 1);
        assertFalse(InitialiseManager.getInstance().isSDKInitialized());
        assertFalse(navigation.getNavigationData().isNavigationStarted());

        // The recorder is not registered again and the simulation settings are kept. The second
        // session therefore runs simulated and arrives by itself, proving the listeners and
        // settings survive a release and restart.
        TestSdk.start();
        route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        recorder.await("destinationReached", 1);
        // This is the second stop counted across both sessions; the first came from the release.
        recorder.await("stopped", 2);
    }

    @Test
    public void firstRouteOfASessionStoresItsDestination() throws InterruptedException {
        RouteSettings routeSettings = routeSettings();
        calculateRoute(routeSettings);
        NavigationData data = navigation.getNavigationData();
        // The destination is cleared so the helper treats the next route as the first one of a
        // session.
        data.setDestination(null);
        DisplayRouteInfo route = new DisplayRouteInfo();
        try {
            // Called directly with an empty DisplayRouteInfo. It must mark the destination as
            // changed and copy in the destination of the last calculated route settings.
            NavigationManagerHelper.updateNavigationDataWhenRouteForNavigationCreated(route);

            assertTrue(route.isDestinationChanged());
            assertEquals(routeSettings.getDestination(), data.getDestination());
        } finally {
            // The helper may change the navigation state, so the shared data is put back to
            // PREPARING for later tests.
            data.setNavigationState(NavigationData.NAVIGATION_STATE_PREPARING);
        }
    }

    @Test
    public void leavingTheRouteIsHeardAsDeviationAndReroute() throws InterruptedException {
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        recorder.await("newRoute", 1);
        // 0.0009 degrees north, about 100 m along the first leg, so the vehicle is on route before
        // it leaves.
        fix(52.0009, 5.0);
        // About 200 m north of the origin and 0.003 degrees west, roughly 205 m off the route line
        // at this latitude.
        double[] offRoute = {52.0018, 4.997};
        fix(offRoute[0], offRoute[1]);

        DisplayRouteInfo reroute = (DisplayRouteInfo) recorder.await("reroute", 1);
        recorder.await("status2", 1);
        assertNotEquals(route.getRouteId(), reroute.getRouteId());
        LatLon start = reroute.getSegments().get(0).getEdges().get(0).getShapePoints().get(0);
        // The new route starts at the off-route fix, within 1e-5 degrees.
        assertEquals(offRoute[0], start.getLat(), 1e-5);
        assertEquals(offRoute[1], start.getLon(), 1e-5);
        assertEquals(reroute.getRouteId(), navigation.getNavigationData().getRouteId());
        // Deviation started (status1) comes first, then the reroute, then a status2 update.
        assertInOrder(recorder.names(), "status1", "reroute", "status2");
        // A reroute is reported only through onNavigationReroute, never as another new route.
        assertEquals("the first route alone is new", 1, recorder.count("newRoute"));
    }

    @Test
    public void dynamicRerouteComparesTheRouteWithOneFromThePosition() throws InterruptedException {
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        recorder.await("newRoute", 1);
        // 0.0018 degrees north: about 200 m along the first leg.
        fix(52.0018, 5.0);

        assertEquals(Status.Successful, navigation.dynamicReroute(route.getRouteId()));

        DynamicRerouteInfo info = (DynamicRerouteInfo) recorder.await("dynamicReroute", 1);
        RouteInfo alternative = info.getAlternativeRouteInfo();
        assertNotNull(alternative);
        assertNotEquals(route.getRouteId(), alternative.getRouteId());
        // The alternative is calculated from the current position, so it is about 200 m shorter
        // than the full 1000 m route, within 2 m.
        assertEquals(route.getTravelDistanceInMeters() - 200, alternative.getTravelDistanceInMeters(), 2);
        // The remaining part of the current route and the alternative have the same length, so the
        // delta is 0 within 1 m.
        assertEquals(0, info.getDeltaDistance(), 1);
        assertFalse(info.isAlreadyRerouted());
    }

    @Test
    public void simulatedNavigationPausesAndResumesAtTheSetSpeed() throws InterruptedException {
        settings.setSimulationMode(true);
        settings.setSimulateSpeed(1800);
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        NavigationStatus first = (NavigationStatus) recorder.await("status0", 1);
        assertEquals(NavigationStatus.SESSION_MODE_SIMULATE, first.getNavigationSessionMode());

        assertEquals(Status.Successful, navigation.pauseSimulationNavigation());
        // The first sleep lets any update already in flight arrive, so the count below is a
        // settled baseline.
        Thread.sleep(300);
        int updates = recorder.count("status0");
        Thread.sleep(500);
        // No plain status update may arrive during the 500 ms window while paused.
        assertEquals("no progress while paused", updates, recorder.count("status0"));
        assertFalse(recorder.names().contains("destinationReached"));

        assertEquals(Status.Successful, navigation.resumeSimulationNavigation());
        // 1000 m at 1800 km/h: about two seconds; at the 50 km/h default it would take over a minute.
        recorder.await("destinationReached", 1);
        recorder.await("stopped", 1);
        assertInOrder(recorder.names(), "waypointReached:0", "waypointLeft:0", "destinationReached", "stopped");
        assertFalse(navigation.getNavigationData().isNavigationStarted());
    }

    @Test
    public void simulatedNavigationTurningBackAtTheWaypointLeavesItAndArrives() throws InterruptedException {
        settings.setSimulationMode(true);
        settings.setSimulateSpeed(1800);
        RouteSettings routeSettings = routeSettings();
        // Gamma makes the route turn back at Alpha by 135 degrees, so the vehicle leaves the
        // waypoint along almost the way it came. The waypoint must still be reported as left.
        routeSettings.setDestination(wayPoint("Gamma", GAMMA));
        assertEquals(Status.Successful, navigation.startNavigation(calculateRoute(routeSettings).getRouteId()));

        recorder.await("destinationReached", 1);
        recorder.await("stopped", 1);
        assertInOrder(recorder.names(), "waypointReached:0", "waypointLeft:0", "destinationReached", "stopped");
    }

    @Test
    public void segmentAudioIsHeardOnlyWhileVoiceGuidanceIsEnabled() throws InterruptedException {
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        recorder.await("newRoute", 1);

        assertEquals(Status.Successful, navigation.playSegmentAudio(0));
        // At the start of the session, segment 0's prompt gives the full 500 m to Alpha.
        assertEquals("In 500 meters, turn right at Alpha", recorder.await("voice", 1));

        // The method name is spelled as the API declares it.
        navigation.disableVoiceGuidace();
        // While guidance is disabled the call still reports success, but the prompt must not reach
        // the voice listener.
        assertEquals(Status.Successful, navigation.playSegmentAudio(0));
        // The flag is read as the prompt is delivered: the status update of a later fix marks that.
        fix(ORIGIN[0], ORIGIN[1]);
        // No status0 arrives before this point, because the earlier fix came before navigation
        // started. The first one therefore marks the disabled prompt as having been delivered.
        recorder.await("status0", 1);
        navigation.enableVoiceGuidance();
        assertEquals(Status.Successful, navigation.playSegmentAudio(1));

        assertEquals("In 500 meters, arrive at Beta", recorder.await("voice", 2));
        // Only two prompts are ever heard, so the one played while disabled was suppressed and not
        // queued.
        assertEquals(2, recorder.count("voice"));
        // The route has only segments 0 and 1, so index 2 is rejected as an invalid parameter.
        assertEquals(Status.InvalidParameter, navigation.playSegmentAudio(2));
    }

    @Test
    public void unitTypeSettingReachesTheEngineAndShowsInSegmentAudio() throws InterruptedException {
        // The unit type is set before the route is calculated and navigation started.
        settings.setUnitType(NavigationSettings.UNIT_TYPE_IMPERIAL);
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        recorder.await("newRoute", 1);

        assertEquals(Status.Successful, navigation.playSegmentAudio(0));

        // 500 m is 500 / 1609.344 ≈ 0.31 miles, which the prompt rounds to one decimal as 0.3.
        assertEquals("In 0.3 miles, turn right at Alpha", recorder.await("voice", 1));
    }

    @Test
    public void highwayExitsOfAStraightRouteAreNone() throws InterruptedException {
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));

        // Segment 1 is the last valid index and yields an empty list. Index 2 is past the two
        // segments and yields null, which is different from an empty list.
        assertEquals(new ArrayList<>(), navigation.getHighwayExits(1));
        assertNull("segment out of range", navigation.getHighwayExits(2));
    }

    @Test
    public void whereAmITellsTheStreetAheadOnEachFix() throws InterruptedException {
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));
        recorder.await("newRoute", 1);
        navigation.enableWhereAmI(true);

        // 200 m along the first leg leaves 300 m to the turn at Alpha.
        fix(52.0018, 5.0);

        WhereAmIInfo info = (WhereAmIInfo) recorder.await("whereAmI", 1);
        assertEquals("Alpha", info.getCurrentStreetName());
        assertEquals(300, info.getNextIntersectionDistance(), 1);
        // The current street carries the name of the place the segment ends at, and the street
        // after the turn is Beta.
        assertEquals(Arrays.asList("Beta"), info.getNextStreetsName());
    }

    @Test
    public void timeZoneUpdatesWhenAFixIsInANewZone() throws InterruptedException {
        // The first fix produces one zone. The second fix is in the same zone and must produce no
        // update. The third produces the next zone, one hour (3,600,000 ms) ahead.
        fix(ORIGIN[0], ORIGIN[1]);
        fix(ORIGIN[0], 5.5);
        fix(48.2, 16.4);

        TimeZoneInfo first = (TimeZoneInfo) recorder.await("timeZone", 1);
        TimeZoneInfo second = (TimeZoneInfo) recorder.await("timeZone", 2);
        assertEquals(0, first.getRawOffsetInMilliseconds());
        assertEquals("GMT+00:00", first.getId());
        assertEquals(3600000, second.getRawOffsetInMilliseconds());
        assertEquals("GMT+01:00", second.getId());
        assertEquals("a fix in the same zone brings none", 2, recorder.count("timeZone"));
    }

    @Test
    public void navigationNeedsARouteAndAStatusListener() throws InterruptedException {
        RouteSettings routeSettings = routeSettings();
        RouteInfo route = calculateRoute(routeSettings);

        // Each missing listener must refuse all three entry points with its own exception type.
        // The route listener is put back before the status listener is removed, so each refusal
        // has a single cause.
        navigation.removeNavigationRouteListener(recorder);
        assertNavigationRefused(InitialiseException.EXCEPTION_NAVIGATION_ROUTE_LISTENER_NOT_SET, route, routeSettings);
        navigation.addNavigationRouteListener(recorder);
        navigation.removeNavigationStatusListener(recorder);
        assertNavigationRefused(InitialiseException.EXCEPTION_NAVIGATION_STATUS_LISTENER_NOT_SET, route, routeSettings);
        assertFalse(navigation.getNavigationData().isNavigationStarted());
    }

    @Test
    public void navigationAlreadyStartedCannotStartAgain() throws InterruptedException {
        RouteSettings routeSettings = routeSettings();
        RouteInfo route = calculateRoute(routeSettings);
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));

        // Both ways of starting are refused while a session runs, whether given an id or a
        // RouteInfo.
        assertRefused(InitialiseException.EXCEPTION_NAVIGATION_ALREADY_STARTED, () -> navigation.startNavigation(route.getRouteId()));
        assertRefused(InitialiseException.EXCEPTION_NAVIGATION_ALREADY_STARTED, () -> navigation.startNavigationWithRoute(route, routeSettings));
    }

    @Test
    public void withoutNavigationNothingRunsOnASession() {
        // Without a session, stopNavigation is refused with an exception, while the other calls
        // report the problem as a Status value or return null.
        assertRefused(InitialiseException.EXCEPTION_NAVIGATION_IS_NOT_STARTED, navigation::stopNavigation);
        assertEquals(Status.ServiceNotAvailable, navigation.playSegmentAudio(0));
        assertNull(navigation.getHighwayExits(0));
        assertEquals(Status.NoNavigationSessionActivated, navigation.pauseSimulationNavigation());
        assertEquals(Status.NoNavigationSessionActivated, navigation.resumeSimulationNavigation());
    }

    @Test
    public void pauseAndResumeApplyOnlyToASimulatedNavigation() throws InterruptedException {
        RouteInfo route = calculateRoute(routeSettings());
        assertEquals(Status.Successful, navigation.startNavigation(route.getRouteId()));

        // With a real session running, pause and resume return InvalidRequest, which is different
        // from NoNavigationSessionActivated when no session exists.
        assertEquals(Status.InvalidRequest, navigation.pauseSimulationNavigation());
        assertEquals(Status.InvalidRequest, navigation.resumeSimulationNavigation());
    }

    @Test
    public void routeIdMustNameAKnownRoute() throws InterruptedException {
        calculateRoute(routeSettings());

        // An unknown id is a RouteNotFound status. An empty or null id is refused outright with
        // ROUTE_ID_WAS_NOT_SET.
        assertEquals(Status.RouteNotFound, navigation.startNavigation("no-such-route"));
        assertFalse(navigation.getNavigationData().isNavigationStarted());
        assertEquals(Status.RouteNotFound, navigation.dynamicReroute("no-such-route"));
        assertRefused(InitialiseException.EXCEPTION_ROUTE_ID_WAS_NOT_SET, () -> navigation.startNavigation(""));
        assertRefused(InitialiseException.EXCEPTION_ROUTE_ID_WAS_NOT_SET, () -> navigation.dynamicReroute(null));
    }

    // ------------------------------------------------------------------ helpers

    private void assertNavigationRefused(String type, RouteInfo route, RouteSettings routeSettings) {
        assertRefused(type, () -> navigation.startNavigation(route.getRouteId()));
        assertRefused(type, () -> navigation.startNavigationWithRoute(route, routeSettings));
        assertRefused(type, () -> navigation.dynamicReroute(route.getRouteId()));
    }

    /**
     * Each expected name is searched only after the previous match, and from moves to the absolute
     * index just past it. For example, with events [a, x, b] and expected a, b: a is found at 0 so
     * from becomes 1, then b is at index 1 of the sublist so from becomes 3. Other events may sit
     * in between.
     */
    private static void assertInOrder(List<String> events, String... expected) {
        int from = 0;
        for (String name : expected) {
            int index = events.subList(from, events.size()).indexOf(name);
            assertTrue(name + " in order in " + events, index >= 0);
            from += index + 1;
        }
    }

    /**
     * Origin to Beta through the waypoint Alpha, named as a place the route turns at.
     */
    private static RouteSettings routeSettings() {
        RouteSettings routeSettings = new RouteSettings();
        routeSettings.setDestination(wayPoint("Beta", BETA));
        routeSettings.setWaypoints(new ArrayList<>(Arrays.asList(wayPoint("Alpha", ALPHA))));
        return routeSettings;
    }

    /**
     * The name doubles as the id, and the position becomes the coordinates.
     */
    static WayPoint wayPoint(String name, double[] position) {
        WayPoint wayPoint = new WayPoint();
        wayPoint.setId(name);
        wayPoint.setName(name);
        wayPoint.setCoordinates(new Point(position[0], position[1]));
        return wayPoint;
    }

    /**
     * A fix at the origin, then the route calculated from it.
     */
    private RouteInfo calculateRoute(RouteSettings routeSettings) throws InterruptedException {
        fix(ORIGIN[0], ORIGIN[1]);
        return calculateRoute(routeSettings, recorder);
    }

    static RouteInfo calculateRoute(RouteSettings routeSettings, Recorder recorder) throws InterruptedException {
        // The count is taken before the request, so await waits for this calculation's result and
        // not an earlier one; the first route of the result is returned.
        int before = recorder.count("routes");
        assertEquals(Status.Successful, RouteManager.getInstance().calculateRoute(routeSettings));
        @SuppressWarnings("unchecked")
        List<RouteInfo> routes = (List<RouteInfo>) recorder.await("routes", before + 1);
        return routes.get(0);
    }

    /**
     * Points every 100 m (one fifth of each leg) from the start through each corner to the end.
     */
    private static List<double[]> drive(double[]... corners) {
        List<double[]> points = new ArrayList<>();
        points.add(corners[0]);
        // Interpolates linearly in degrees. For example, the first step of ORIGIN to ALPHA is 52.0
        // + 0.2 × 0.0045 = 52.0009. Each leg adds five points, so three corners give 1 + 2 × 5 =
        // 11 points, each leg's last point being its end corner.
        for (int i = 0; i + 1 < corners.length; i++) {
            for (int step = 1; step <= 5; step++) {
                double f = step / 5.0;
                points.add(new double[]{corners[i][0] + f * (corners[i + 1][0] - corners[i][0]),
                        corners[i][1] + f * (corners[i + 1][1] - corners[i][1])});
            }
        }
        return points;
    }

    static void fix(double lat, double lon) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix is stamped with the current time and passed to LocationManager as a new
        // location.
        location.setTime(System.currentTimeMillis());
        LocationManager.getInstance().updateLocation(location);
    }

    /**
     * Records every call of the listeners an app registers, by name in the order heard, with its
     * main argument. Status updates are named by their notification ("status0" for a plain update,
     * "status1" deviation started, ...); waypoint calls carry the index in the name.
     */
    public static class Recorder implements RouteListener, NavigationRouteListener, NavigationStatusListener,
            VoiceGuidanceListener, TimeZoneUpdateListener, AlertListener, TrafficRouteListener {
        /**
         * names and values are parallel lists where entry i of one belongs to entry i of the
         * other. Every access is synchronized on the recorder.
         */
        private final List<String> names = new ArrayList<>();
        private final List<Object> values = new ArrayList<>();

        public void register() {
            RouteManager.getInstance().addRouteListener(this);
            NavigationManager manager = NavigationManager.getInstance();
            manager.addNavigationRouteListener(this);
            manager.addNavigationStatusListener(this);
            manager.addVoiceGuidanceListener(this);
            manager.addTimeZoneUpdateListener(this);
            manager.addAlertListener(this);
            manager.addTrafficListener(this);
        }

        public void unregister() {
            RouteManager.getInstance().removeRouteListener(this);
            NavigationManager manager = NavigationManager.getInstance();
            manager.removeNavigationRouteListener(this);
            manager.removeNavigationStatusListener(this);
            manager.removeVoiceGuidanceListener(this);
            manager.removeTimeZoneUpdateListener(this);
            manager.removeAlertListener(this);
            manager.removeTrafficListener(this);
        }

        synchronized void record(String name, Object value) {
            names.add(name);
            values.add(value);
            // Wakes any thread blocked in await so it can recount.
            notifyAll();
        }

        /**
         * Waits for the n-th call of this name (1 for the first) and returns its argument.
         */
        public synchronized Object await(String name, int n) throws InterruptedException {
            // The deadline is fixed once, so wakeups for other names do not extend the total wait.
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(TIMEOUT_S);
            while (count(name) < n) {
                long left = end - System.currentTimeMillis();
                // fail throws, so wait is never called with zero or a negative time; wait(0) would
                // block with no limit.
                if (left <= 0) {
                    fail("no " + name + " #" + n + " in " + names);
                }
                // wait releases the recorder's monitor, so record can run while the test thread
                // waits.
                wait(left);
            }
            // n counts from 1, so the n-th call's argument is at index n - 1.
            return values(name).get(n - 1);
        }

        synchronized int count(String name) {
            return values(name).size();
        }

        /**
         * Scans the whole record and collects the arguments of every call with this name in the
         * order heard.
         */
        synchronized List<Object> values(String name) {
            List<Object> found = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    found.add(values.get(i));
                }
            }
            return found;
        }

        synchronized List<String> names() {
            // Returns a copy, so callers can read it outside the lock while recording goes on.
            return new ArrayList<>(names);
        }

        @Override
        public void onRouteCalculationCompleted(List<RouteInfo> routeInfos, String correlationId) {
            record("routes", routeInfos);
        }

        @Override
        public void onRouteCalculationFailed(RouteError error, String correlationId) {
            record("routeFailed", error);
        }

        @Override
        public void onNewNavigationRoute(Status status, DisplayRouteInfo displayRouteInfo) {
            record("newRoute", displayRouteInfo);
        }

        @Override
        public void onNavigationReroute(Status status, DisplayRouteInfo displayRouteInfo) {
            record("reroute", displayRouteInfo);
        }

        @Override
        public void onNavigationDynamicReroute(Status status, DynamicRerouteInfo dynamicRerouteInfo) {
            record("dynamicReroute", dynamicRerouteInfo);
        }

        @Override
        public void onUpdateNavigationStatus(Status status, NavigationStatus navigationStatus) {
            // The notification value becomes part of the name, so each notification can be awaited
            // and counted separately.
            record("status" + navigationStatus.getNavigationStateNotification(), navigationStatus);
        }

        @Override
        public void onWaypointReached(int index) {
            record("waypointReached:" + index, index);
        }

        @Override
        public void onWaypointLeft(int index) {
            record("waypointLeft:" + index, index);
        }

        @Override
        public void onDestinationReached(LocationArrivalInfo locationArrivalInfo) {
            record("destinationReached", locationArrivalInfo);
        }

        @Override
        public void onWhereAmIInfoUpdated(Status status, WhereAmIInfo whereAmIInfo) {
            record("whereAmI", whereAmIInfo);
        }

        @Override
        public void onNavigationStopped(Status status, NavigationStatus navigationStatus) {
            record("stopped", navigationStatus);
        }

        @Override
        public void onVoiceGuidance(VoiceGuidance voiceGuidance) {
            // Each text is recorded as its own "voice" entry, so one callback can add several.
            for (String text : voiceGuidance.getGuidanceTexts()) {
                record("voice", text);
            }
        }

        @Override
        public void onTimeZoneUpdated(TimeZoneInfo timezoneInfo) {
            record("timeZone", timezoneInfo);
        }

        @Override
        public void onIncidentAlerts(List<TrafficIncident> trafficIncidentList) {
            record("incidentAlerts", trafficIncidentList);
        }

        @Override
        public void onGenericAlerts(List<GenericAlert> alerts) {
            record("genericAlerts", alerts);
        }

        @Override
        public void onTrafficAlongRoute(TrafficRouteInfo routeTrafficInfo) {
            record("traffic", routeTrafficInfo);
        }
    }
}
