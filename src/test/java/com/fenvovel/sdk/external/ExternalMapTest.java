/*
 * Drives the ExternalDisplayManager singleton and checks the resulting state on the MapEngine
 * singleton. It covers zoom clamping against the current MapSettings, routes built from
 * DisplayRouteInfo shapes, annotations with their engine codes, the turn arrow and display
 * availability. Both objects are shared by all tests, so each test first sets the state it checks
 * and removes the routes and annotations it adds.
 */
package com.fenvovel.sdk.external;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.GLMapAnnotation;
import com.fenvovel.map.engine.GLMapImageAnnotation;
import com.fenvovel.map.vo.GLMapRoute;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.MapSettings;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.Edge;
import com.fenvovel.sdk.navigation.model.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The external map's state, set through ExternalDisplayManager.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalMapTest {
    private final ExternalDisplayManager manager = ExternalDisplayManager.getInstance();
    private final MapEngine engine = MapEngine.getInstance();

    /**
     * Builds settings with limits min and max and an initial zoom; the second argument of
     * setZoomLevel is left 0.
     */
    private static MapSettings zoomRange(float min, float max, float zoom) {
        MapSettings settings = new MapSettings();
        settings.setMaxZoomLevel(max);
        settings.setMinZoomLevel(min);
        settings.setZoomLevel(zoom, 0f);
        return settings;
    }

    @Test
    public void zoomInAndOutStopAtTheSettingsLimits() {
        manager.setExternalMapSettings(zoomRange(10f, 12f, 11f));
        // Applying settings moves the current zoom to the settings' zoom level.
        assertEquals(11f, manager.getCurrentZoomLevel(), 0f);

        manager.zoomIn();
        assertEquals(12f, manager.getCurrentZoomLevel(), 0f);
        manager.zoomIn();
        // A second zoomIn at the upper limit 12 leaves the level there.
        assertEquals(12f, manager.getCurrentZoomLevel(), 0f);

        manager.zoomOut();
        manager.zoomOut();
        manager.zoomOut();
        // Three steps down from 12 reach 10 and stop there.
        assertEquals(10f, manager.getCurrentZoomLevel(), 0f);
    }

    @Test
    public void zoomLevelOutsideTheLimitsIsIgnored() {
        manager.setExternalMapSettings(zoomRange(10f, 12f, 11f));
        // 15 is outside 10 to 12, so the call is ignored rather than clamped, and the level stays
        // 11.
        manager.setCurrentZoomLevel(15f);
        assertEquals(11f, manager.getCurrentZoomLevel(), 0f);
        // Fractional levels inside the range are taken as they are.
        manager.setCurrentZoomLevel(10.5f);
        assertEquals(10.5f, manager.getCurrentZoomLevel(), 0f);
    }

    @Test
    public void settingsWithoutZoomLimitsAllowTheFullRange() {
        // A fresh MapSettings still clamps at the MapSettings MIN_ZOOM_LEVEL and MAX_ZOOM_LEVEL
        // constants.
        manager.setExternalMapSettings(new MapSettings());
        manager.setCurrentZoomLevel(MapSettings.MAX_ZOOM_LEVEL);
        manager.zoomIn();
        assertEquals(MapSettings.MAX_ZOOM_LEVEL, manager.getCurrentZoomLevel(), 0f);
        manager.setCurrentZoomLevel(MapSettings.MIN_ZOOM_LEVEL);
        manager.zoomOut();
        assertEquals(MapSettings.MIN_ZOOM_LEVEL, manager.getCurrentZoomLevel(), 0f);
    }

    /**
     * Takes lat, lon pairs; an odd count throws ArrayIndexOutOfBoundsException at the last i + 1.
     * The whole shape goes into one edge of one segment.
     */
    private static DisplayRouteInfo displayRoute(double... latLons) {
        List<LatLon> shape = new ArrayList<>();
        for (int i = 0; i < latLons.length; i += 2) {
            LatLon latLon = new LatLon();
            latLon.setLat(latLons[i]);
            latLon.setLon(latLons[i + 1]);
            shape.add(latLon);
        }
        Edge edge = new Edge();
        edge.setShapePoints(shape);
        Segment segment = new Segment();
        segment.setEdges(Collections.singletonList(edge));
        DisplayRouteInfo routeInfo = new DisplayRouteInfo();
        routeInfo.setSegments(Collections.singletonList(segment));
        return routeInfo;
    }

    @Test
    public void routeFromDisplayRouteInfoIsAddedAndRemoved() {
        manager.addRoute(displayRoute(48.1, 11.5, 48.2, 11.6), "added");

        GLMapRoute route = engine.getRoute("added");
        assertNotNull(route);
        // Each shape point becomes one LatLon, in order, so the second is 48.2, 11.6.
        assertEquals(2, route.getLatLonList().size());
        assertEquals(48.2, route.getLatLonList().get(1).getLat(), 0d);

        manager.removeRoute("added");
        assertNull(engine.getRoute("added"));
    }

    @Test
    public void shownRouteIsCentredOnTheMap() {
        manager.showRoute(displayRoute(10, 20, -10, 40), new Rect(), "shown");

        assertEquals("shown", engine.getShownRouteId());
        assertNotNull(engine.getRoute("shown"));
        // Centred between the shape's points: latitudes 10 and -10 give 0, and longitudes 20 and
        // 40 give 30.
        assertEquals(0d, engine.getCenterLatitude(), 1e-6);
        assertEquals(30d, engine.getCenterLongitude(), 1e-6);

        manager.removeRoute("shown");
        // Removing the shown route also clears the shown route id.
        assertNull(engine.getShownRouteId());
    }

    @Test
    public void annotationReachesTheMapWithItsEngineCodes() {
        GLMapImageAnnotation annotation = new GLMapImageAnnotation(48.1, 11.5, null,
                GLMapAnnotation.AnnotationType.sprite, GLMapAnnotation.AnnotationStyle.spriteIncident,
                GLMapAnnotation.AnnotationLayer.trafficIncident);

        manager.addAnnotation(annotation);
        MapEngine.ExternalAnnotation held = engine.getAnnotation(annotation);
        // The engine holds the converted codes, not the enums: type 2, the traffic style string
        // and layer 2.
        assertEquals(2, held.type);
        assertEquals("traffic_annotation.accident_severe", held.style);
        assertEquals(2, held.layer);

        manager.removeAnnotation(annotation);
        // Looked up by the same annotation object, which is gone after removal.
        assertNull(engine.getAnnotation(annotation));
    }

    @Test
    public void turnArrowFollowsTheCurrentSegment() {
        NavigationManager.getInstance().getNavigationData().setCurrentSegment(3);

        manager.showTurnArrow();
        // Segment 3 shows the arrow at index 4, one past the current segment.
        assertTrue(engine.isTurnArrowShown(4));
        manager.hideTurnArrow();
        assertFalse(engine.isTurnArrowShown(4));
    }

    @Test
    public void noPresentationDisplayMeansNoExternalDisplay() throws InterruptedException {
        // Needs a started SDK; it is released in finally so the other tests do not inherit it,
        // even when the assertion fails.
        TestSdk.start();
        try {
            // The Robolectric host reports no presentation display, so no external display is
            // available.
            assertFalse(manager.isExternalDisplayAvailable());
        } finally {
            InitialiseManager.getInstance().release();
        }
    }
}
