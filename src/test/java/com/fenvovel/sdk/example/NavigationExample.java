/*
 * Runs the SDK's whole flow once as a Robolectric JUnit test: start, one location fix, a route
 * calculation, a simulated navigation and release. The steps run strictly in that order because
 * each uses what the previous one produced. Answers arrive on SDK callback threads and reach the
 * test thread through one-slot blocking queues and a latch, and every wait has a timeout. main
 * lets the test run outside a test runner.
 */
package com.fenvovel.sdk.example;

import android.location.Location;

import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.InitialiseSettings;
import com.fenvovel.sdk.map.SdkInitialization;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.controller.RouteManager;
import com.fenvovel.sdk.navigation.listener.NavigationRouteListener;
import com.fenvovel.sdk.navigation.listener.NavigationStatusListener;
import com.fenvovel.sdk.navigation.listener.RouteListener;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.DynamicRerouteInfo;
import com.fenvovel.sdk.navigation.model.LocationArrivalInfo;
import com.fenvovel.sdk.navigation.model.NavigationStatus;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.RouteError;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.WayPoint;
import com.fenvovel.sdk.navigation.model.WhereAmIInfo;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * How an app uses the SDK: start it, give it a fix, calculate a route with one waypoint and
 * navigate it (simulated), printing what the listeners hear. Robolectric is the Android host.
 * Run with the README's example command; the destination is -Dexample.destination=lat,lon.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationExample {

    public static void main(String[] args) {
        // JUnitCore runs the class through its RunWith runner, so Robolectric still supplies the
        // Android environment when started from main.
        Result result = new JUnitCore().run(NavigationExample.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        // Exit code 0 only when the test passed, so scripts can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The property must hold two comma-separated numbers. A missing part throws
        // ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException, either of
        // which fails the run. Spaces are trimmed, so "48.1, 11.5" works.
        String[] destination = System.getProperty("example.destination", "52.5200,13.4050").split(",");
        double destinationLat = Double.parseDouble(destination[0].trim());
        double destinationLon = Double.parseDouble(destination[1].trim());
        // The start lies 0.02 degrees south-west of the destination; with the default
        // 52.5200,13.4050 it is 52.5000,13.3850.
        double originLat = destinationLat - 0.02;
        double originLon = destinationLon - 0.02;

        // 1. Start the SDK and wait for the engine's answer.
        InitialiseSettings settings = new InitialiseSettings();
        settings.setApiKey("your-api-key");
        settings.setSecretApiKey("your-secret-api-key");
        File mapData = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mapdata");
        mapData.mkdirs();
        settings.setMapDataPath(mapData.getAbsolutePath());
        // One slot, as one answer is expected per initialise call.
        BlockingQueue<SdkInitialization> initialised = new ArrayBlockingQueue<>(1);
        InitialiseManager.getInstance().addInitialiseStatusListener(initialised::add);
        InitialiseManager.getInstance().initialise(RuntimeEnvironment.getApplication(), settings);
        // Null when no answer came within 10 seconds; the print below then throws and the test
        // fails.
        SdkInitialization initialisation = initialised.poll(10, TimeUnit.SECONDS);
        System.out.println("initialised: " + initialisation.getInitStatus() + ", SDK " + initialisation.getSdkVersion());

        // 2. A GPS fix where the car stands.
        Location fix = new Location("gps");
        fix.setLatitude(originLat);
        fix.setLongitude(originLon);
        // Without this the fix's time stays 0, the Location default.
        fix.setTime(System.currentTimeMillis());
        // Given before the route is calculated; routeSettings below names no origin.
        LocationManager.getInstance().updateLocation(fix);

        // 3. A route to the destination through one waypoint.
        RouteSettings routeSettings = new RouteSettings();
        routeSettings.setRouteName("example");
        routeSettings.setDestination(wayPoint("destination", "Destination", destinationLat, destinationLon));
        routeSettings.setWaypoints(Collections.singletonList(
                wayPoint("waypoint", "Waypoint", originLat + 0.015, originLon + 0.005)));
        BlockingQueue<RouteInfo> routes = new ArrayBlockingQueue<>(1);
        RouteManager.getInstance().addRouteListener(new RouteListener() {
            @Override
            public void onRouteCalculationCompleted(List<RouteInfo> routeInfos, String correlationId) {
                // Only the first of the returned routes is kept and navigated.
                routes.add(routeInfos.get(0));
            }

            @Override
            public void onRouteCalculationFailed(RouteError error, String correlationId) {
                // Nothing is queued on failure, so the poll below waits the full 10 seconds and
                // returns null.
                System.out.println("route failed: " + error);
            }
        });
        // Prints calculateRoute's immediate return value; the route itself comes later through the
        // listener.
        System.out.println("calculate route: " + RouteManager.getInstance().calculateRoute(routeSettings));
        RouteInfo route = routes.poll(10, TimeUnit.SECONDS);
        System.out.println("route " + route.getRouteId() + ": " + route.getTravelDistanceInMeters() + " m, "
                + route.getTravelTimeInSeconds() + " s");

        // 4. Navigate it, simulated at 1000 km/h, until the destination is reached.
        CountDownLatch stopped = new CountDownLatch(1);
        NavigationManager navigationManager = NavigationManager.getInstance();
        navigationManager.getNavigationSettings().setSimulationMode(true);
        navigationManager.getNavigationSettings().setSimulateSpeed(1000);
        navigationManager.addNavigationRouteListener(new NavigationRouteListener() {
            @Override
            public void onNewNavigationRoute(Status status, DisplayRouteInfo displayRouteInfo) {
                System.out.println("new navigation route: " + status);
            }

            @Override
            public void onNavigationReroute(Status status, DisplayRouteInfo displayRouteInfo) {
                System.out.println("reroute: " + status);
            }

            @Override
            public void onNavigationDynamicReroute(Status status, DynamicRerouteInfo dynamicRerouteInfo) {
                System.out.println("dynamic reroute: " + status);
            }
        });
        navigationManager.addNavigationStatusListener(new NavigationStatusListener() {
            // Starts at Integer.MAX_VALUE so the first update always prints; after printing 3200
            // m, the next line comes at 2700 m or less.
            private int lastPrinted = Integer.MAX_VALUE;

            @Override
            public void onUpdateNavigationStatus(Status status, NavigationStatus navigationStatus) {
                // Every 500 m: what the navigation data says is left to the destination.
                WayPoint left = NavigationManager.getInstance().getNavigationData().getDestination();
                if (left != null && left.getDistance() <= lastPrinted - 500) {
                    lastPrinted = left.getDistance();
                    System.out.println("status: " + left.getDistance() + " m, " + left.getTimeInSeconds() + " s to go");
                }
            }

            @Override
            public void onWaypointReached(int index) {
                System.out.println("waypoint " + index + " reached");
            }

            @Override
            public void onWaypointLeft(int index) {
                System.out.println("waypoint " + index + " left");
            }

            @Override
            public void onDestinationReached(LocationArrivalInfo locationArrivalInfo) {
                System.out.println("destination reached");
            }

            @Override
            public void onWhereAmIInfoUpdated(Status status, WhereAmIInfo whereAmIInfo) {
            }

            @Override
            public void onNavigationStopped(Status status, NavigationStatus navigationStatus) {
                System.out.println("navigation stopped: " + status + ", " + navigationStatus.getTotalDistance()
                        + " m in " + navigationStatus.getTotalTimeInSeconds() + " s");
                // Releases the wait below on the test thread.
                stopped.countDown();
            }
        });
        navigationManager.addVoiceGuidanceListener(voiceGuidance ->
                System.out.println("voice: " + voiceGuidance.getGuidanceTexts()));
        System.out.println("start navigation: " + navigationManager.startNavigation(route.getRouteId()));
        // If no stop is heard within 60 seconds, navigation is stopped explicitly and the result
        // printed; the test goes on to release either way.
        if (!stopped.await(60, TimeUnit.SECONDS)) {
            System.out.println("stop navigation: " + navigationManager.stopNavigation());
        }

        // 5. End the SDK.
        InitialiseManager.getInstance().release();
        System.out.println("released");
    }

    private static WayPoint wayPoint(String id, String name, double lat, double lon) {
        // Entity type and address stay null, and distance and time stay 0.
        WayPoint wayPoint = new WayPoint();
        wayPoint.setId(id);
        wayPoint.setName(name);
        wayPoint.setCoordinates(new Point(lat, lon));
        return wayPoint;
    }
}
