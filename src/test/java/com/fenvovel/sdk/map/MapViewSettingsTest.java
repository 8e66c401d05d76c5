/*
 * Tests that MapSettings setters reach the MapView renderer under Robolectric. Each test makes or
 * initialises a view through the support helpers and changes one group of settings. It then reads
 * the result back from view getters and from the callbacks recorded by listener. Where work is
 * posted, idle() runs before the assertions, so load-status, zoom and frame callbacks are checked
 * only after the looper has drained. The sensor tests add a shadow orientation sensor before the
 * view is initialised, push azimuth readings through the shadow manager, and supply a GPS fix
 * through the LocationManager singleton.
 */
package com.fenvovel.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;

import com.fenvovel.map.engine.GLMapSurfaceView.InteractionMode;
import com.fenvovel.map.engine.GLMapSurfaceView.MapColor;
import com.fenvovel.map.engine.GLMapSurfaceView.RenderMode;
import com.fenvovel.sdk.exception.InitialiseException;
import com.fenvovel.sdk.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapViewSettingsTest extends MapTestSupport {

    @Test
    public void initMapAppliesBaselineAndReportsLoadStatus() {
        MapView view = newMapView();
        // initMap returns the view's MapSettings, which later assertions read directly.
        MapSettings settings = view.initMap();
        idle();

        // Only the first five recorded callbacks are compared, in order: three load-status
        // changes, then a zoom update, then one frame. Anything recorded after them is not
        // checked.
        assertEquals(Arrays.asList("onMapLoadStatusChanged", "onMapLoadStatusChanged", "onMapLoadStatusChanged",
                "onMapUpdateZoom", "onMapFrameUpdated"), listener.names().subList(0, 5));
        // Each recorded callback is an Object array of its arguments, so index 0 is the status
        // code. The three codes must arrive as create, resize, start.
        assertEquals(MapView.MAP_LOAD_STATUS_CREATE_RENDER, listener.all("onMapLoadStatusChanged").get(0)[0]);
        assertEquals(MapView.MAP_LOAD_STATUS_RESIZE_RENDER, listener.all("onMapLoadStatusChanged").get(1)[0]);
        assertEquals(MapView.MAP_LOAD_STATUS_START_RENDER, listener.all("onMapLoadStatusChanged").get(2)[0]);
        assertEquals(MapSettings.DEFAULT_ZOOM_LEVEL, listener.last("onMapUpdateZoom")[0]);

        assertTrue(view.isInitialised());
        assertEquals(DEFAULT_LAT, view.getCameraLatitude(), 1e-9);
        assertEquals(DEFAULT_LON, view.getCameraLongitude(), 1e-9);
        assertEquals(MapSettings.DEFAULT_ZOOM_LEVEL, view.getZoomLevel(), 0f);
        assertEquals(MapSettings.MIN_ZOOM_LEVEL, view.getMinZoomLevel(), 0f);
        assertEquals(MapSettings.MAX_ZOOM_LEVEL, view.getMaxZoomLevel(), 0f);
        assertEquals(MapColor.day, view.getMapColor());
        assertEquals(RenderMode.m2d, view.getRenderMode());
        // The baseline location type is the matched one. The heading test switches it to the real
        // type before relying on raw fixes.
        assertEquals(MapSettings.LOCATION_TYPE_MATCHED, settings.getLocationType());
        // the view's centre is the camera
        double[] centre = view.getLatLon(WIDTH / 2, HEIGHT / 2);
        assertEquals(DEFAULT_LAT, centre[0], 1e-6);
        assertEquals(DEFAULT_LON, centre[1], 1e-6);
    }

    @Test
    public void initMapWithoutListenerThrows() {
        // The view is built straight from the context rather than through newMapView. initMap must
        // then throw InitialiseException and leave isInitialised false.
        MapView view = new MapView(context);
        try {
            view.initMap();
            fail("expected InitialiseException");
        } catch (InitialiseException expected) {
            assertFalse(view.isInitialised());
        }
    }

    @Test
    public void styleAndOrientationModesReachRenderer() {
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();

        settings.setMapStyle(MapSettings.MAP_STYLE_NIGHT);
        assertEquals(MapColor.night, view.getMapColor());
        settings.setMapStyle(MapSettings.MAP_STYLE_DAY);
        assertEquals(MapColor.day, view.getMapColor());

        // modes and expected are paired by index, one RenderMode per orientation constant. The
        // list ends on M2D, so the view finishes at its baseline render mode.
        int[] modes = {MapSettings.ORIENTATION_MODE_M3D, MapSettings.ORIENTATION_MODE_M2D_NORTH_UP,
                MapSettings.ORIENTATION_MODE_M2D_HEADING_UP, MapSettings.ORIENTATION_MODE_M3D_HEADING_UP,
                MapSettings.ORIENTATION_MODE_M3D_NORTH_UP, MapSettings.ORIENTATION_MODE_M2D};
        RenderMode[] expected = {RenderMode.m3d, RenderMode.m2dNorthUp, RenderMode.m2dHeadingUp,
                RenderMode.m3dHeadingUp, RenderMode.m3dNorthUp, RenderMode.m2d};
        for (int i = 0; i < modes.length; i++) {
            settings.setOrientationMode(modes[i]);
            assertEquals(expected[i], view.getRenderMode());
        }
        // Cycling through every orientation mode leaves the camera heading at 0.
        assertEquals(0f, view.getCameraHeading(), 0f);
    }

    @Test
    public void unknownMapStyleLeavesColour() {
        MapView view = initialisedMapView();
        view.getMapSettings().setMapStyle(MapSettings.MAP_STYLE_NIGHT);

        // 7 matches no style constant, so the night colour set just before must survive.
        view.getMapSettings().setMapStyle(7);
        assertEquals(MapColor.night, view.getMapColor());
    }

    @Test
    public void zoomWithAnimationTimeReachesRendererAndListener() {
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();

        // The second argument is in milliseconds: 250 reaches the renderer as a 0.25 s zoom
        // duration.
        settings.setZoomLevel(12f, 250f);
        idle();
        assertEquals(12f, view.getZoomLevel(), 0f);
        assertEquals(0.25f, view.getZoomDuration(), 1e-6f);
        assertEquals(12f, listener.last("onMapUpdateZoom")[0]);
        assertTrue(view.isZoomable(12f));

        // the transition time is in seconds, as given
        settings.setAnimationTime(2f);
        assertEquals(2f, view.getTransitionTime(), 1e-6f);
    }

    @Test
    public void zoomOutsideMinMaxIsIgnored() {
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();
        settings.setMinZoomLevel(5f);
        settings.setMaxZoomLevel(15f);
        idle();
        assertEquals(5f, view.getMinZoomLevel(), 0f);
        assertEquals(15f, view.getMaxZoomLevel(), 0f);

        // 3 lies below the minimum of 5 and 16 above the maximum of 15. Both calls are dropped,
        // and the zoom stays at its default in both the settings and the view.
        settings.setZoomLevel(3f, 0f);
        settings.setZoomLevel(16f, 0f);
        idle();
        assertEquals(MapSettings.DEFAULT_ZOOM_LEVEL, settings.getZoomLevel(), 0f);
        assertEquals(MapSettings.DEFAULT_ZOOM_LEVEL, view.getZoomLevel(), 0f);
        assertFalse(view.isZoomable(16f));
    }

    @Test
    public void minZoomStaysBelowMax() {
        // a fresh map has no maximum yet, so no minimum is taken
        MapSettings fresh = newMapView().getMapSettings();
        fresh.setMinZoomLevel(3f);
        // -1 is what getMinZoomLevel returns while no minimum has been taken.
        assertEquals(-1f, fresh.getMinZoomLevel(), 0f);

        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();
        // Trace: max 10 is taken; min 12 is refused because it exceeds the max; min 4 is taken;
        // max 3 is refused because it is below the min. Max 19 is not taken either, leaving 4 and
        // 10 in both the view and the settings.
        settings.setMaxZoomLevel(10f);
        settings.setMinZoomLevel(12f);
        settings.setMinZoomLevel(4f);
        settings.setMaxZoomLevel(3f);
        settings.setMaxZoomLevel(19f);
        idle();
        assertEquals(4f, view.getMinZoomLevel(), 0f);
        assertEquals(10f, view.getMaxZoomLevel(), 0f);
        assertEquals(4f, settings.getMinZoomLevel(), 0f);
        assertEquals(10f, settings.getMaxZoomLevel(), 0f);
    }

    @Test
    public void layersAndLanguageReachRenderer() {
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();

        settings.setShowBuildingIn3D(true);
        settings.setShowTerrain(true);
        settings.setLanguage("en-GB");
        assertTrue(view.is3DBuildingEnabled());
        assertTrue(view.isTerrainEnabled());
        assertEquals("en-GB", view.getLanguage());

        // Traffic stays enabled while either flow or incidents is shown. Turning flow off leaves
        // incidents on. Turning incidents off too disables traffic, and turning flow back on
        // re-enables it.
        settings.setShowTrafficFlow(false);
        assertTrue(view.isTrafficEnabled());
        assertFalse(view.isTrafficFlowShown());
        assertTrue(view.isTrafficIncidentsShown());
        settings.setShowTrafficIncidents(false);
        assertFalse(view.isTrafficEnabled());
        assertFalse(view.isTrafficIncidentsShown());
        settings.setShowTrafficFlow(true);
        assertTrue(view.isTrafficEnabled());
        assertTrue(view.isTrafficFlowShown());

        settings.setShowBuildingIn3D(false);
        settings.setShowTerrain(false);
        assertFalse(view.is3DBuildingEnabled());
        assertFalse(view.isTerrainEnabled());
    }

    @Test
    public void offsetsMoveTheCameraOnScreen() {
        MapView view = initialisedMapView();
        // Offsets are fractions of the view added to its centre. A horizontal 0.25 puts the camera
        // at 0.5 + 0.25 = 0.75 of the width, and a vertical 0.1 at 0.6 of the height.
        view.getMapSettings().setMapHorizontalOffset(0.25);
        view.getMapSettings().setMapVerticalOffset(0.1);
        assertEquals(0.25, view.getMapViewHorizontalOffset(), 0);
        assertEquals(0.1, view.getMapViewVerticalOffset(), 0);

        float[] camera = view.getScreenPoint(DEFAULT_LAT, DEFAULT_LON);
        assertEquals(WIDTH * 0.75f, camera[0], 1e-3f);
        assertEquals(HEIGHT * 0.6f, camera[1], 1e-3f);
    }

    @Test
    public void multiTouchFlagsReachRenderer() {
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();

        // Each gesture setter sets or clears its own bit, and the mode and gesture set must agree.
        // Disabling panning later clears only MULTI_TOUCH_PAN and keeps zoom, rotate and tilt.
        settings.setZoomingEnabled(true);
        settings.setPanningEnabled(true);
        assertEquals(MapView.MULTI_TOUCH_ZOOM | MapView.MULTI_TOUCH_PAN, view.getMultiTouchMode());
        assertEquals(MapView.MULTI_TOUCH_ZOOM | MapView.MULTI_TOUCH_PAN, view.getMultiTouchGestureSet());

        settings.setRotatingEnabled(true);
        settings.setTiltingEnabled(true);
        settings.setPanningEnabled(false);
        assertEquals(MapView.MULTI_TOUCH_ZOOM | MapView.MULTI_TOUCH_ROTATE | MapView.MULTI_TOUCH_TILT, view.getMultiTouchMode());
        assertEquals(MapView.MULTI_TOUCH_ZOOM | MapView.MULTI_TOUCH_ROTATE | MapView.MULTI_TOUCH_TILT, view.getMultiTouchGestureSet());
    }

    @Test
    public void followUserPositionSetsInteractionMode() {
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();
        // Given in milliseconds: 800 becomes an interaction animation time of 0.8 s.
        settings.setFollowUserPositionAnimationTime(800f);

        // Following the user switches interaction to followVehicle. Turning it off returns to
        // panAndZoom.
        settings.setFollowUserPosition(true);
        assertEquals(InteractionMode.followVehicle, view.getInteractionMode());
        assertEquals(0.8f, view.getInteractionAnimationTime(), 1e-6f);

        settings.setFollowUserPosition(false);
        assertEquals(InteractionMode.panAndZoom, view.getInteractionMode());
    }

    @Test
    public void headingRotationTurnsHeadingUpMapToSensorHeading() throws InterruptedException {
        // The sensor is added before the view is initialised, and the test keeps that order.
        ShadowSensorManager sensors = orientationSensors();
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();
        settings.setOrientationMode(MapSettings.ORIENTATION_MODE_M2D_HEADING_UP);
        settings.setLocationType(MapSettings.LOCATION_TYPE_REAL);

        // Enabling heading rotation must register exactly one sensor listener.
        settings.setEnableHeadingRotation(true);
        assertEquals(1, sensors.getListeners().size());
        sendAzimuth(sensors, 90f); // smoothed from 0: 9

        // A fix is supplied through the LocationManager singleton. The test then polls until
        // onMapRotate is recorded before reading the heading.
        LocationManager.getInstance().updateLocation(fix(DEFAULT_LAT, DEFAULT_LON));
        idleUntil("map rotated", () -> listener.last("onMapRotate") != null);
        assertEquals(9f, view.getCameraHeading(), 1e-4f);
        assertEquals(9f, (float) listener.last("onMapRotate")[0], 1e-4f);
        // A declination callback must also have fired, though its value is not checked.
        assertNotNull(listener.last("onMapDeclinationChanged"));

        settings.setEnableHeadingRotation(false);
        // Disabling heading rotation unregisters the sensor listener.
        assertTrue(sensors.getListeners().isEmpty());
        // north up again
        settings.setOrientationMode(MapSettings.ORIENTATION_MODE_M2D_NORTH_UP);
        idle();
        // Returning to north-up makes the last rotation report exactly 0.
        assertEquals(0f, (float) listener.last("onMapRotate")[0], 0f);
    }

    @Test
    public void pauseStopsFramesAndSensorUntilResume() {
        ShadowSensorManager sensors = orientationSensors();
        MapView view = initialisedMapView();
        MapSettings settings = view.getMapSettings();
        settings.setEnableHeadingRotation(true);

        // Pausing unregisters the sensor listener and stops frames. The zoom set while paused
        // produces no frame until resume.
        view.onPause();
        assertTrue(view.isPaused());
        assertTrue(sensors.getListeners().isEmpty());
        settings.setZoomLevel(9f, 0f);
        idle();
        assertEquals(0, listener.count("onMapFrameUpdated"));

        // Resuming registers the sensor listener again. After idling, the held zoom of 9 is
        // reported with exactly one frame.
        view.onResume();
        assertFalse(view.isPaused());
        assertEquals(1, sensors.getListeners().size());
        idle();
        assertEquals(9f, listener.last("onMapUpdateZoom")[0]);
        assertEquals(1, listener.count("onMapFrameUpdated"));
    }

    /**
     * One Sensor instance is shared, so events built in sendAzimuth name the same sensor that
     * orientationSensors added.
     */
    private final Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);

    private ShadowSensorManager orientationSensors() {
        // This is the shadow of the context's SensorManager. Adding the sensor lets the view find
        // an orientation sensor to register for.
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(orientation);
        return sensors;
    }

    private void sendAzimuth(ShadowSensorManager sensors, float azimuth) {
        // For TYPE_ORIENTATION, values[0] is the azimuth in degrees; pitch and roll are sent as 0.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(orientation).setValues(new float[]{azimuth, 0, 0}).build());
    }

    private static Location fix(double lat, double lon) {
        // The fix is stamped with the current wall-clock time.
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
