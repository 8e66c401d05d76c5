/*
 * Supplies the per-test SDK lifecycle and the looper control the MapView tests rely on. Before
 * each test the SDK starts with the default position, after any change a subclass makes in
 * configure, and the test fails at once unless the start succeeded. The map is destroyed and the
 * SDK released after each test, even a failing one. Tests build views through newMapView or
 * initialisedMapView, drive frames with the idle helpers, and read the calls the view made from
 * listener.
 */
package com.fenvovel.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvovel.map.engine.GLMapAnnotation;
import com.fenvovel.map.engine.MapSelectedPickable;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.navigation.model.ScreenPoint;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the MapView tests: starts the SDK before each test and releases it after, builds a
 * MapView of WIDTH x HEIGHT whose MapListener records every call, and runs the map's frames, which
 * the renderer posts to the main looper.
 */
public abstract class MapTestSupport {
    protected static final int WIDTH = 800;
    protected static final int HEIGHT = 600;
    /**
     * The camera's starting point; tile and camera checks compare against this place.
     */
    protected static final double DEFAULT_LAT = 52.37;
    protected static final double DEFAULT_LON = 4.89;

    protected final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test object for every test, so each test gets its own empty record.
     */
    protected final RecordingMapListener listener = new RecordingMapListener();

    @Before
    public void startSdk() throws InterruptedException {
        InitialiseSettings settings = TestSdk.settings();
        // The default position is set before configure, so a subclass can still override it.
        settings.setDefaultPosition(DEFAULT_LAT, DEFAULT_LON);
        configure(settings);
        SdkInitialization result = TestSdk.start(settings);
        // Stops the test before any map code runs when the start gave no result.
        assertNotNull("SDK initialised", result);
        assertEquals(SdkInitialization.InitStatus.Successful, result.getInitStatus());
    }

    @After
    public void releaseSdk() {
        // The map is torn down while the SDK is still up, the reverse of the order they were
        // created in.
        MapView.destroyMap();
        InitialiseManager.getInstance().release();
    }

    /**
     * Lets a test change the SDK settings before the SDK starts.
     */
    protected void configure(InitialiseSettings settings) {
    }

    /**
     * A MapView of WIDTH x HEIGHT whose MapListener is listener; initMap not yet called.
     */
    protected MapView newMapView() {
        MapView view = new MapView(context);
        view.setMapListener(listener);
        // Laying out the view gives it its size without attaching it to a window, so screen points
        // fall within 0..WIDTH and 0..HEIGHT.
        view.layout(0, 0, WIDTH, HEIGHT);
        return view;
    }

    /**
     * A new MapView after initMap and its first frames, with the listener's record cleared.
     */
    protected MapView initialisedMapView() {
        MapView view = newMapView();
        view.initMap();
        // Runs the frames that initMap posted; clearing afterwards leaves only the calls the test
        // itself causes in the record.
        idle();
        listener.clear();
        return view;
    }

    /**
     * Runs what the main looper holds now: the frames posted so far.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the clock on and runs what falls due on the main looper.
     */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, for what other threads (the engine's
     * callbacks) hand to the map; fails after 10 seconds.
     */
    protected static void idleUntil(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is fixed before the first check, so time spent running the looper counts
        // against the 10 seconds.
        long end = System.currentTimeMillis() + 10_000;
        // Runs what is already queued once, so a condition that holds at once returns without
        // sleeping.
        idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // The short sleep gives the engine's threads time to post their work before the looper
            // is run again.
            Thread.sleep(10);
            idle();
        }
    }

    /**
     * Records each MapListener call: its name and arguments, in order.
     */
    public static class RecordingMapListener implements MapListener {
        /**
         * names and arguments are parallel lists: entry i of one belongs to entry i of the other,
         * which record keeps by adding to both under the same lock.
         */
        private final List<String> names = new ArrayList<>();
        private final List<Object[]> arguments = new ArrayList<>();

        /**
         * Synchronized because engine callbacks can arrive on other threads while the test thread
         * reads the record. A call with no arguments stores an empty array.
         */
        private synchronized void record(String name, Object... values) {
            names.add(name);
            arguments.add(values);
        }

        /**
         * The names of the calls so far, in order.
         */
        public synchronized List<String> names() {
            // A copy, so the caller can iterate it while callbacks go on recording.
            return new ArrayList<>(names);
        }

        /**
         * For example, after onMapFrameUpdated, onPan, onMapFrameUpdated,
         * count("onMapFrameUpdated") returns 2.
         */
        public synchronized int count(String name) {
            int count = 0;
            for (String each : names) {
                if (each.equals(name)) {
                    count++;
                }
            }
            return count;
        }

        /**
         * The arguments of the last call with this name, or null when there was none.
         */
        public synchronized Object[] last(String name) {
            // lastIndexOf finds the latest call with that name, so repeated calls give the newest
            // arguments.
            int index = names.lastIndexOf(name);
            return index < 0 ? null : arguments.get(index);
        }

        /**
         * The arguments of every call with this name, in order.
         */
        public synchronized List<Object[]> all(String name) {
            List<Object[]> all = new ArrayList<>();
            for (int i = 0; i < names.size(); i++) {
                if (names.get(i).equals(name)) {
                    all.add(arguments.get(i));
                }
            }
            return all;
        }

        public synchronized void clear() {
            names.clear();
            arguments.clear();
        }

        @Override
        public void onMapFrameUpdated() {
            record("onMapFrameUpdated");
        }

        @Override
        public void onMapDeclinationChanged(double declination) {
            // The double is boxed as Double, so a test reading this argument has to cast to
            // Double.
            record("onMapDeclinationChanged", declination);
        }

        @Override
        public void onMapLoadStatusChanged(int status) {
            record("onMapLoadStatusChanged", status);
        }

        @Override
        public void onClick(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point) {
            record("onClick", pickable, annotation, point);
        }

        @Override
        public void onLongClick(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point) {
            record("onLongClick", pickable, annotation, point);
        }

        @Override
        public void onMove(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point) {
            record("onMove", pickable, annotation, point);
        }

        @Override
        public void onDown(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point) {
            record("onDown", pickable, annotation, point);
        }

        @Override
        public void onCancel(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point) {
            record("onCancel", pickable, annotation, point);
        }

        @Override
        public void onDoubleTap(ScreenPoint point) {
            record("onDoubleTap", point);
        }

        @Override
        public void onPinch() {
            record("onPinch");
        }

        @Override
        public void onPan() {
            record("onPan");
        }

        @Override
        public void onActionUp(ScreenPoint point) {
            record("onActionUp", point);
        }

        @Override
        public void onMapRotate(float deg) {
            // The float is boxed as Float, not Double, which matters to a test that casts the
            // argument.
            record("onMapRotate", deg);
        }

        @Override
        public void onCurrentPositionSelected() {
            record("onCurrentPositionSelected");
        }

        @Override
        public void onRouteSelected(String routeIdentifier) {
            record("onRouteSelected", routeIdentifier);
        }

        @Override
        public void onMapUpdateZoom(float zoom) {
            // Stored boxed as Float, like the rotation.
            record("onMapUpdateZoom", zoom);
        }
    }
}
