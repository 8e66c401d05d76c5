/*
 * Tests vehicle display and camera queries on a MapView initialised before each test. It covers
 * vehicle modes, a sprite icon taken from a View, and a matched position fed through the
 * navigation notifier's status callback. It also covers screen-to-coordinate conversion, the zoom
 * range, timed moves and teardown by destroyMap. The map-matching test registers a listener on the
 * LocationManager singleton and keeps it in a field. The @After method removes it so it cannot
 * outlive the test.
 */
package com.fenvovel.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.GLMapAnnotation;
import com.fenvovel.map.engine.GLMapImageAnnotation;
import com.fenvovel.map.engine.GLMapSurfaceView.VehicleMode;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkEventData;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceEventCode;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatus;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatusCode;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.MapMatchingFeedback;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation.VehicleLocationInfo;
import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.location.MapMatchingPositionListener;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.ScreenPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The vehicle on the map, and the camera as MapView reports and moves it.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewVehicleTest extends MapTestSupport {
    private MapView mapView;
    private MapMatchingPositionListener matchingListener;

    @Before
    public void createMap() {
        mapView = initialisedMapView();
    }

    @After
    public void removeMatchingListener() {
        if (matchingListener != null) {
            LocationManager.getInstance().removeMapMatchingPositionListener(matchingListener);
        }
    }

    @Test
    public void vehicleModeReachesTheRenderer() {
        mapView.setVehicleMode(MapView.VEHICLE_MODE_SPRITE);
        assertEquals(VehicleMode.sprite, mapView.getVehicleMode());

        // The two-argument overload with true also applies the mode, here disabling the vehicle.
        mapView.setVehicleMode(MapView.VEHICLE_MODE_DISABLED, true);
        assertEquals(VehicleMode.disable, mapView.getVehicleMode());

        mapView.setVehicleMode(MapView.VEHICLE_MODE_CAR);
        assertEquals(VehicleMode.car, mapView.getVehicleMode());
    }

    @Test
    public void unknownVehicleModeLeavesTheModeAsItWas() {
        mapView.setVehicleMode(MapView.VEHICLE_MODE_SPRITE);

        // 7 and -1 match no vehicle constant. Both overloads ignore them, and sprite remains.
        mapView.setVehicleMode(7);
        mapView.setVehicleMode(-1, true);

        assertEquals(VehicleMode.sprite, mapView.getVehicleMode());
    }

    @Test
    public void matchedPositionFromNavigationMovesTheVehicleAndTheFollowingCamera() throws InterruptedException {
        // Follow mode makes the camera track the vehicle, which the centre assertions below depend
        // on.
        mapView.getMapSettings().setFollowUserPosition(true);
        // app listeners hear the position after the map has had it
        CountDownLatch matched = new CountDownLatch(1);
        // The latch is counted down once, when the listener receives the matched position.
        matchingListener = position -> matched.countDown();
        LocationManager.getInstance().addMapMatchingPositionListener(matchingListener);

        // the engine's map matching feedback, as it reaches the callback the SDK registered
        VehicleLocationInfo onRoad = VehicleLocationInfo.newBuilder()
                .setLatitude(52.40).setLongitude(4.95).setHeading(90).setSpeed(12).build();
        // MapMatchingFeedback is serialised to a ByteString as event data inside SdkEventData,
        // which is itself serialised to bytes for the callback. The raw fix, 52.401 / 4.951,
        // differs from the matched one, so the assertions show the vehicle takes the matched
        // position rather than the raw one.
        InitialiseManager.getInstance().getRouteAndNavigationNotifier().autoSdkNavigationStatusCallback(
                SdkEventData.newBuilder()
                        .setEvent(SdkServiceEventCode.EVENT_MAP_MATCHING_FEEDBACK)
                        .setStatus(SdkServiceStatus.newBuilder().setStatusCode(SdkServiceStatusCode.SUCCESS))
                        .setEventData(MapMatchingFeedback.newBuilder()
                                .setRawLocationInfo(VehicleLocationInfo.newBuilder()
                                        .setLatitude(52.401).setLongitude(4.951).setHeading(90))
                                .setMatchedLocationInfo(onRoad).setVehicleLocationInfo(onRoad)
                                .build().toByteString())
                        .build().toByteArray());
        // await returns false if no position arrives within 10 s, which fails the test.
        assertTrue(matched.await(10, TimeUnit.SECONDS));
        idle();

        Location vehicle = mapView.getVehicleLocation();
        assertEquals(52.40, vehicle.getLatitude(), 1e-9);
        assertEquals(4.95, vehicle.getLongitude(), 1e-9);
        assertEquals(90, vehicle.getBearing(), 1e-3);
        Point centre = mapView.getMapCenter();
        // In follow mode the camera centre lands on the matched position.
        assertEquals(52.40, centre.getLatitude(), 1e-6);
        assertEquals(4.95, centre.getLongitude(), 1e-6);
    }

    @Test
    public void vehicleIconFromAViewIsDrawnAsASpriteAtTheMapCentre() {
        // The View's minimum size, 24 x 16, becomes the size of the sprite's bitmap.
        View icon = new View(context);
        icon.setMinimumWidth(24);
        icon.setMinimumHeight(16);

        mapView.getMapSettings().setCurrentVehiclePositionIconFromView(icon);

        // Setting an icon from a View switches the vehicle to sprite mode.
        assertEquals(VehicleMode.sprite, mapView.getVehicleMode());
        GLMapImageAnnotation vehicle = (GLMapImageAnnotation) mapView.getSpriteVehicleAnnotation();
        assertEquals(24, vehicle.getBitmap().getWidth());
        assertEquals(16, vehicle.getBitmap().getHeight());
        // The sprite lies in the vehicle annotation layer, at the camera's default position.
        assertEquals(GLMapAnnotation.AnnotationLayer.vehicle, vehicle.getAnnotationLayer());
        assertEquals(DEFAULT_LAT, vehicle.getLatitude(), 1e-6);
        assertEquals(DEFAULT_LON, vehicle.getLongitude(), 1e-6);
    }

    @Test
    public void mapCentreAndScreenPointsFollowTheCamera() {
        Point centre = mapView.getMapCenter();
        assertEquals(DEFAULT_LAT, centre.getLatitude(), 1e-6);
        assertEquals(DEFAULT_LON, centre.getLongitude(), 1e-6);

        // fractions of a pixel are dropped
        assertEquals(centre, mapView.coordinateForScreenPoint(new ScreenPoint(WIDTH / 2 + 0.7f, HEIGHT / 2 + 0.7f)));
        // The rightmost pixel, WIDTH - 1, keeps the centre's latitude with a larger longitude, so
        // east is to the right at the default heading.
        Point right = mapView.coordinateForScreenPoint(new ScreenPoint(WIDTH - 1, HEIGHT / 2));
        assertEquals(centre.getLatitude(), right.getLatitude(), 1e-9);
        assertTrue(right.getLongitude() > centre.getLongitude());
        // Row 0 has a higher latitude than the centre because screen y grows downwards.
        Point top = mapView.coordinateForScreenPoint(new ScreenPoint(WIDTH / 2, 0));
        assertEquals(centre.getLongitude(), top.getLongitude(), 1e-9);
        assertTrue(top.getLatitude() > centre.getLatitude());
    }

    @Test
    public void isZoomableFollowsTheZoomRange() {
        // The maximum level itself is zoomable. Half a level above it, or -0.5, is not.
        assertTrue(mapView.isZoomable(MapSettings.MAX_ZOOM_LEVEL));
        assertFalse(mapView.isZoomable(MapSettings.MAX_ZOOM_LEVEL + 0.5f));
        assertFalse(mapView.isZoomable(-0.5f));

        mapView.getMapSettings().setMaxZoomLevel(12f);

        // Lowering the maximum to 12 makes 13 unzoomable.
        assertFalse(mapView.isZoomable(13f));
    }

    @Test
    public void moveToTakesMilliseconds() {
        // The duration is in milliseconds: 500 becomes a move time of 0.5 s. The centre already
        // reads as the target without idling.
        mapView.moveTo(latLon(48.85, 2.35), 500);

        assertEquals(0.5f, mapView.getMoveTime(), 1e-6);
        Point centre = mapView.getMapCenter();
        assertEquals(48.85, centre.getLatitude(), 1e-6);
        assertEquals(2.35, centre.getLongitude(), 1e-6);
    }

    @Test
    public void destroyMapEndsFramesAndCoordinates() {
        // destroyMap is static. Afterwards a move records no callbacks, a screen conversion
        // returns null, the centre reads (0, 0), and the notifier has no observers.
        MapView.destroyMap();

        mapView.moveTo(latLon(48.85, 2.35));
        idle();

        // The recorded names are the failure message, so unexpected callbacks are visible.
        assertTrue(listener.names().toString(), listener.names().isEmpty());
        assertNull(mapView.coordinateForScreenPoint(new ScreenPoint(WIDTH / 2, HEIGHT / 2)));
        assertEquals(new Point(0, 0), mapView.getMapCenter());
        assertEquals(0, InitialiseManager.getInstance().getRouteAndNavigationNotifier().countObservers());
    }

    private static LatLon latLon(double lat, double lon) {
        LatLon latLon = new LatLon();
        latLon.setLat(lat);
        latLon.setLon(lon);
        return latLon;
    }
}
