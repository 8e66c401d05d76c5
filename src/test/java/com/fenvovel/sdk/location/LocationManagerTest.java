/*
 * Exercises the SDK LocationManager under Robolectric, with locations coming from the shadowed
 * Android location service through the Play services client or from updateLocation directly. Each
 * location is checked where it lands: registered LocationListeners, getLastLocation, and the
 * GpsData the navigation JNI object last received, read back by reflection. Map-matched positions
 * arrive asynchronously and are collected in a blocking queue. Each test gets a new manager
 * singleton, and setUp starts the SDK and registers the listeners. tearDown stops updates and
 * releases the SDK. idle() must run after starting or simulating so that main-looper callbacks
 * deliver.
 */
package com.fenvovel.sdk.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.fenvovel.arp.sdk.jni.AutoSdkNavigationServiceJNI;
import com.fenvovel.proto.auto_sdk.AutoSdkGpsData.GpsData;
import com.fenvovel.proto.auto_sdk.AutoSdkGpsData.GpsExtraData;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.controller.NavigationManagerTest;
import com.fenvovel.sdk.navigation.controller.RouteManager;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.WayPoint;
import com.google.android.gms.common.ConnectionResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
    private static final long TIMEOUT_S = 10;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system location service, used to seed last-known locations, toggle providers,
     * simulate locations and read the active requests.
     */
    private final ShadowLocationManager slm =
            shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    /**
     * JUnit builds a new test instance for every test, so this initialiser resets the singleton
     * once per test.
     */
    private final LocationManager manager = freshManager();
    private final Recorder recorder = new Recorder();
    /**
     * Positions are posted from a callback thread, so tests poll with a timeout instead of reading
     * a list.
     */
    private final BlockingQueue<MapMatchingPosition> matched = new LinkedBlockingQueue<>();
    /**
     * Counts locations made by fix(); it starts at zero in every test instance.
     */
    private int fixCount;

    /** Records what the SDK's location listeners hear. */
    private static class Recorder implements LocationListener {
        final List<Location> locations = new ArrayList<>();
        /**
         * Non-location callbacks are kept as short strings in arrival order, so one toString
         * comparison checks both content and sequence.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            events.add("failed " + connectionResult.getErrorCode());
        }

        @Override
        public void onConnectionSuspended(int cause) {
            events.add("suspended " + cause);
        }

        @Override
        public void onNewLocationReceived(Location location) {
            locations.add(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            events.add("status " + provider + " " + status);
        }

        @Override
        public void onProviderDisabled(String provider) {
            events.add("disabled " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            events.add("enabled " + provider);
        }
    }

    /**
     * The SDK keeps its LocationManager for the life of the process, its Play services client bound
     * to the first context it was started with; Robolectric gives each test a new application, and
     * the SDK offers no way to rebind the client, so each test starts from a new manager.
     */
    private static LocationManager freshManager() {
        try {
            // Clears the private static instance so the getInstance call below builds a new
            // manager; a failed reflective access fails the test as an AssertionError.
            Field instance = LocationManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return LocationManager.getInstance();
    }

    @Before
    public void setUp() throws InterruptedException {
        TestSdk.start();
        manager.addLocationListener(recorder);
        // Each map-matched position is queued for the tests to poll.
        manager.addMapMatchingPositionListener(matched::add);
    }

    @After
    public void tearDown() {
        manager.stopLocationUpdates();
        InitialiseManager.getInstance().release();
    }

    private void grantPermission() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void startAndConnect() {
        manager.startLocationUpdates(app);
        // Connection and subscription complete in callbacks posted to the main looper, which run
        // only when it is idled.
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, where Robolectric delivers the client's
        // callbacks and the simulated locations.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fix from a provider; each one later than the one before, by more than the request interval. */
    private Location fix(String provider, double latitude, double longitude) {
        // Incremented first, so a test's first location is number 1, with time at the base plus 10
        // s and elapsed realtime 10_000_000_000 ns. The third is base plus 30 s and 30_000_000_000
        // ns.
        fixCount++;
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(40);
        location.setAccuracy(5);
        location.setSpeed(12.5f);
        // Locations 10 s apart are twice the 5000 ms request interval asserted in the start test.
        location.setTime(1_700_000_000_000L + fixCount * 10_000L);
        location.setElapsedRealtimeNanos(fixCount * 10_000_000_000L);
        return location;
    }

    /** The last fix the engine stand-in took (it keeps it for route origins). */
    private static GpsData engineFix() {
        try {
            // lastFix is private on the JNI singleton, so it is called reflectively to read the
            // GpsData proto the SDK last sent.
            Method lastFix = AutoSdkNavigationServiceJNI.class.getDeclaredMethod("lastFix");
            lastFix.setAccessible(true);
            return (GpsData) lastFix.invoke(AutoSdkNavigationServiceJNI.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static GpsData sentWithBearing(Float bearing) {
        Location location = new Location("gps");
        location.setLatitude(52.5);
        location.setLongitude(13.4);
        // Left unset for null, so that location has no bearing at all, unlike a bearing of 0.
        if (bearing != null) {
            location.setBearing(bearing);
        }
        // updateLocation is called directly, without start or permission, so no provider or client
        // connection is involved.
        LocationManager.getInstance().updateLocation(location);
        return engineFix();
    }

    // ---------------------------------------------------------------- start, fix, listeners, engine

    @Test
    public void startConnectsSubscribesAndHandsListenersTheLastFix() {
        grantPermission();
        Location known = fix("gps", 52.52, 13.40);
        slm.setLastKnownLocation("gps", known);

        startAndConnect();

        assertEquals(1, slm.getLocationRequests("gps").size());
        assertEquals(5000, slm.getLocationRequests("gps").get(0).getIntervalMillis());
        // No location was simulated, so the one location heard is the last-known one handed to
        // listeners on connect.
        assertEquals(1, recorder.locations.size());
        assertEquals(known.getLatitude(), recorder.locations.get(0).getLatitude(), 0);
        assertEquals(known.getLatitude(), manager.getLastLocation().getLatitude(), 0);
    }

    @Test
    public void providerFixReachesEngineListenersAndLastLocation() {
        grantPermission();
        startAndConnect();

        Location location = fix("gps", 48.137, 11.575);
        slm.simulateLocation(location);
        idle();

        assertEquals(1, recorder.locations.size());
        assertEquals(48.137, recorder.locations.get(0).getLatitude(), 0);
        GpsData sent = engineFix();
        assertEquals(48.137, sent.getLatitude(), 0);
        assertEquals(11.575, sent.getLongitude(), 0);
        assertEquals(40, sent.getAltitude(), 0);
        assertEquals(5, sent.getAccuracy(), 0);
        assertEquals(12.5, sent.getSpeed(), 0);
        // The proto timestamp is the Location's wall-clock time, not its elapsed realtime.
        assertEquals(location.getTime(), sent.getTimeStamp());
        assertEquals(48.137, manager.getLastLocation().getLatitude(), 0);
    }

    @Test
    public void engineGpsSignalMakesGpsAvailable() throws InterruptedException {
        assertFalse(manager.isGpsAvailable());

        manager.updateLocation(fix("gps", 48.137, 11.575));

        // The engine sends GPS signal ON before the fix's map matching, and both reach the SDK on
        // one callback thread, in order.
        MapMatchingPosition position = matched.poll(TIMEOUT_S, TimeUnit.SECONDS);
        assertEquals(48.137, position.getRawLocation().getLatitude(), 0);
        // The manager stores the very object that was handed to the listener.
        assertSame(position, manager.getMatchedPosition());
        assertTrue(manager.isGpsAvailable());
    }

    @Test
    public void providerStatusEnabledAndDisabledReachListeners() {
        grantPermission();
        // An app registers the SDK's manager with Android's location service itself; Play
        // services' listener hears fixes only.
        ((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .requestLocationUpdates("gps", 0, 0, manager, Looper.getMainLooper());

        // The disable and enable callbacks are delivered on the main looper, hence the idle;
        // onStatusChanged is called directly afterwards, so the expected order is disabled,
        // enabled, status.
        slm.setProviderEnabled("gps", false);
        slm.setProviderEnabled("gps", true);
        idle();
        manager.onStatusChanged("gps", 2, null);

        assertEquals("[disabled gps, enabled gps, status gps 2]", recorder.events.toString());
    }

    // ---------------------------------------------------------------- heading and extras

    @Test
    public void headingIsSentAsIs() {
        assertEquals(123.5, sentWithBearing(123.5f).getHeading(), 0);
    }

    @Test
    public void headingZeroIsSentAsMinusOne() {
        // A bearing of exactly 0 is sent as -1, the same value as a missing bearing, so due north
        // and no bearing reach the engine alike.
        assertEquals(-1, sentWithBearing(0f).getHeading(), 0);
    }

    @Test
    public void missingBearingIsSentAsMinusOne() {
        assertEquals(-1, sentWithBearing(null).getHeading(), 0);
    }

    @Test
    public void headingOf360OrMoreIsReducedOnce() {
        // 365.5 − 360 = 5.5.
        assertEquals(5.5, sentWithBearing(365.5f).getHeading(), 0);
    }

    @Test
    public void extrasReachEngineWithTimestampScaledByTen() {
        Location location = fix("gps", 48.137, 11.575);
        Bundle extras = new Bundle();
        // Read as a long and multiplied by ten, so 1500 arrives as drTimeStamp 15000. The other
        // keys pass through unchanged, each read with the type it is stored under here.
        extras.putLong("timestamp", 1500);
        extras.putLong("speed", 14);
        extras.putFloat("deltaHeading", 1.5f);
        extras.putLong("distance", 1200);
        extras.putLong("deltaDistance", 12);
        extras.putLong("sensorCnt", 7);
        extras.putLong("sequenceNr", 42);
        extras.putFloat("headingError", 0.25f);
        extras.putFloat("X_Error", 0.5f);
        extras.putFloat("Y_Error", 0.75f);
        extras.putFloat("turnRate", 2.5f);
        extras.putFloat("inverseCurve", 0.125f);
        extras.putFloat("lateralAccel", 0.375f);
        extras.putFloat("acceleration", 1.25f);
        extras.putFloat("pitchAngle", 3.5f);
        extras.putLong("pitchAngleQual", 3);
        extras.putFloat("relativeHeight", 4.5f);
        location.setExtras(extras);

        manager.updateLocation(location);

        GpsExtraData sent = engineFix().getExtraData();
        assertEquals(15000, sent.getDrTimeStamp());
        assertEquals(14, sent.getDrSpeed(), 0);
        assertEquals(1.5, sent.getDeltaHeading(), 0);
        assertEquals(1200, sent.getTotalDistanse(), 0);
        assertEquals(12, sent.getDeltaDistanse(), 0);
        assertEquals(7, sent.getSensorCount(), 0);
        assertEquals(42, sent.getSequenceNr(), 0);
        assertEquals(0.25, sent.getHeadingError(), 0);
        assertEquals(0.5, sent.getXError(), 0);
        assertEquals(0.75, sent.getYError(), 0);
        assertEquals(2.5, sent.getTurnRate(), 0);
        assertEquals(0.125, sent.getInverseCurve(), 0);
        assertEquals(0.375, sent.getLateralAccel(), 0);
        assertEquals(1.25, sent.getAcceleration(), 0);
        assertEquals(3.5, sent.getPitchAngle(), 0);
        assertEquals(3, sent.getPitchAngleQual(), 0);
        assertEquals(4.5, sent.getRelativeHeight(), 0);
    }

    @Test
    public void extraStoredUnderAnotherTypeIsSentAsZero() {
        Location location = fix("gps", 48.137, 11.575);
        Bundle extras = new Bundle();
        // Stored as an int where a long is read, so Bundle's typed getter falls back to its
        // default of 0, yet the field is still set in the proto.
        extras.putInt("sequenceNr", 42);
        location.setExtras(extras);

        manager.updateLocation(location);

        assertTrue(engineFix().getExtraData().hasSequenceNr());
        assertEquals(0, engineFix().getExtraData().getSequenceNr(), 0);
    }

    // ---------------------------------------------------------------- last location fallbacks

    @Test
    public void lastLocationPrefersTheNetworkFixBeforeConnecting() {
        grantPermission();
        // The network provider is enabled and has a location, so before the client connects (no
        // idle) getLastLocation takes it even though gps also has one.
        slm.setProviderEnabled("network", true);
        slm.setLastKnownLocation("gps", fix("gps", 1, 1));
        slm.setLastKnownLocation("network", fix("network", 2, 2));

        manager.startLocationUpdates(app);

        assertEquals("network", manager.getLastLocation().getProvider());
    }

    @Test
    public void lastLocationFallsBackToTheGpsFix() {
        grantPermission();
        // The network provider is not enabled here, so the gps location is used.
        slm.setLastKnownLocation("gps", fix("gps", 1, 1));

        manager.startLocationUpdates(app);

        assertEquals("gps", manager.getLastLocation().getProvider());
    }

    @Test
    public void lastLocationFallsBackToThePassiveFixWhenNeitherProviderHasOne() {
        grantPermission();
        slm.setLastKnownLocation("passive", fix("passive", 3, 3));

        manager.startLocationUpdates(app);

        assertEquals("passive", manager.getLastLocation().getProvider());
    }

    @Test
    public void lastLocationIsTheNewestProviderFixOnceConnected() {
        grantPermission();
        slm.setProviderEnabled("network", true);
        slm.setLastKnownLocation("network", fix("network", 2, 2));
        // Made second, so the gps location is 10 s newer than the network one. Once connected, the
        // newest wins over the network preference seen before connecting.
        slm.setLastKnownLocation("gps", fix("gps", 1, 1));

        startAndConnect();

        assertEquals("gps", manager.getLastLocation().getProvider());
    }

    @Test
    public void withoutPermissionTheCachedFixIsUsedAndNothingIsSubscribed() {
        slm.setLastKnownLocation("gps", fix("gps", 1, 1));

        startAndConnect();

        assertTrue(slm.getLocationRequests("gps").isEmpty());
        assertEquals(1, recorder.locations.size());
        assertEquals("gps", manager.getLastLocation().getProvider());

        grantPermission();
        // A second start on the same manager after the grant is enough to subscribe, with no idle
        // needed for the request to appear.
        manager.startLocationUpdates(app);
        assertEquals("a start once permitted subscribes", 1, slm.getLocationRequests("gps").size());
    }

    // ---------------------------------------------------------------- stop and start again

    @Test
    public void stopUnsubscribesAndASecondStartSubscribesAgain() {
        grantPermission();
        startAndConnect();

        manager.stopLocationUpdates();
        // It arrives after stop, so nothing reaches the recorder and no request remains.
        slm.simulateLocation(fix("gps", 1, 1));
        idle();
        assertTrue(slm.getLocationRequests("gps").isEmpty());
        assertTrue(recorder.locations.isEmpty());

        // Starting the stopped manager again registers a new request, and the location at latitude
        // 2 is then the only one heard.
        manager.startLocationUpdates(app);
        slm.simulateLocation(fix("gps", 2, 2));
        idle();
        assertEquals(1, slm.getLocationRequests("gps").size());
        assertEquals(1, recorder.locations.size());
        assertEquals(2, recorder.locations.get(0).getLatitude(), 0);
    }

    @Test
    public void stopBeforeTheClientConnectsLeavesNothingSubscribed() {
        grantPermission();
        manager.startLocationUpdates(app);

        // Stopping before idle() lets the connection callback run, so the pending connection must
        // not subscribe once it completes.
        manager.stopLocationUpdates();
        idle();

        assertTrue(slm.getLocationRequests("gps").isEmpty());
    }

    // ---------------------------------------------------------------- map matching

    @Test
    public void navigationFixYieldsTheMatchedPosition() throws InterruptedException {
        grantPermission();
        startAndConnect();
        slm.simulateLocation(fix("gps", 52.5000, 13.4000));
        idle();
        // Drains the position for this unrouted location, so the poll after navigation starts gets
        // the route-matched one.
        assertNotNull(matched.poll(TIMEOUT_S, TimeUnit.SECONDS));

        NavigationManagerTest.Recorder navigationEvents = new NavigationManagerTest.Recorder();
        navigationEvents.register();
        try {
            WayPoint destination = new WayPoint();
            // The destination lies due east of the first location at the same latitude; the
            // matched latitude 52.5000 asserted below sits on that line.
            destination.setCoordinates(new Point(52.5000, 13.4300));
            RouteSettings settings = new RouteSettings();
            settings.setDestination(destination);
            assertEquals(Status.Successful, RouteManager.getInstance().calculateRoute(settings));
            @SuppressWarnings("unchecked")
            List<RouteInfo> calculated = (List<RouteInfo>) navigationEvents.await("routes", 1);
            assertEquals(1, calculated.size());
            assertEquals(Status.Successful,
                    NavigationManager.getInstance().startNavigation(calculated.get(0).getRouteId()));

            // About 22 m north of the route line, a third of the way along: matched onto the route.
            slm.simulateLocation(fix("gps", 52.5002, 13.4100));
            // 0.0002° of latitude × 111120 m per degree ≈ 22 m off the line, and longitude 13.41
            // is a third of the way from 13.40 to 13.43.
            idle();

            MapMatchingPosition position = matched.poll(TIMEOUT_S, TimeUnit.SECONDS);
            assertNotNull(position);
            assertTrue(position.isOnActiveRoute());
            assertEquals(52.5002, position.getRawLocation().getLatitude(), 1e-9);
            // Matching snaps the latitude back to 52.5000 within 1e-4 and keeps the longitude.
            assertEquals(52.5000, position.getMatchedLocation().getLatitude(), 1e-4);
            assertEquals(13.4100, position.getMatchedLocation().getLongitude(), 1e-4);
            assertSame(position, manager.getMatchedPosition());

            assertEquals(Status.Successful, NavigationManager.getInstance().stopNavigation());
            // Waiting for "stopped" ensures navigation has ended before the listener is removed.
            navigationEvents.await("stopped", 1);
        } finally {
            // In finally, so a failed assertion does not leave the recorder registered for later
            // tests.
            navigationEvents.unregister();
        }
    }
}
