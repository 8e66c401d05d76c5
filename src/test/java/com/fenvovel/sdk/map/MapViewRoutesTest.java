/*
 * Drives MapView's route and annotation calls on a map that was initialised before each test, and
 * reads the result back through the view's getters and screen projection. Route tests cover
 * naming: showRoutes names routes by their index, addRoute names them by their route id. They also
 * cover traffic colouring from the shared NavigationManager data, turn arrows, and fitting the
 * camera to rectangles. Taps are replayed as touch events and checked through the recording
 * listener. Because the traffic segments live in a singleton, they are cleared after every test.
 */
package com.fenvovel.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.GLMapAnnotation;
import com.fenvovel.map.engine.GLMapSurfaceView.RouteRenderStyle;
import com.fenvovel.map.engine.GLMapSurfaceView.VehicleMode;
import com.fenvovel.map.vo.GLMapRoute;
import com.fenvovel.map.vo.GLMapRoute.GLMapEdge.eEdgeStyle;
import com.fenvovel.map.vo.GLMapRoute.GLMapSegment;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.Edge;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.Segment;
import com.fenvovel.sdk.navigation.model.TrafficEdge;
import com.fenvovel.sdk.navigation.model.TrafficFlow;
import com.fenvovel.sdk.navigation.model.TrafficSegment;
import com.fenvovel.sdk.navigation.model.TurnType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Routes and annotations drawn through MapView.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewRoutesTest extends MapTestSupport {
    /**
     * Leaves a 40-pixel margin on every side of the 800 x 600 view.
     */
    private static final Rect BOUNDS = new Rect(40, 40, 760, 560);

    private final RouteInfo routeA = route("a", 52.0, 4.0, 52.5, 4.5, 53.0, 5.0);
    /**
     * Route B has the same ends as A but a different middle point, 52.2, 5.2, which is not on A;
     * the click test taps it there.
     */
    private final RouteInfo routeB = route("b", 52.0, 4.0, 52.2, 5.2, 53.0, 5.0);
    /**
     * Route C lies far from A and B, so fitting only A must leave it out of view.
     */
    private final RouteInfo routeC = route("c", 48.8, 2.3, 48.9, 2.4);
    private MapView mapView;

    @Before
    public void createMap() {
        mapView = initialisedMapView();
    }

    @After
    public void clearTraffic() {
        // The traffic list is held by the NavigationManager singleton and would colour routes
        // added in later tests.
        NavigationManager.getInstance().getNavigationData().setTrafficSegments(null);
    }

    // ---- routes

    @Test
    public void showRoutesInEachRenderStyleReplacesNamesFocusesAndFitsThem() {
        // C is added first to show that showRoutes replaces every route instead of adding to them.
        mapView.addRoute(routeC, null);
        int[] styles = {MapView.ROUTE_RENDER_STYLE_PLANNING, MapView.ROUTE_RENDER_STYLE_SUMMARY,
                MapView.ROUTE_RENDER_STYLE_ALTERNATE};
        RouteRenderStyle[] expected = {RouteRenderStyle.routePlanning, RouteRenderStyle.routeSummary,
                RouteRenderStyle.routeAlternate};
        for (int i = 0; i < styles.length; i++) {
            mapView.showRoutes(Arrays.asList(routeA, routeB), BOUNDS, styles[i]);
            assertEquals(expected[i], mapView.getRouteRenderStyle());
            // Routes shown this way are named by their position in the list, not by their route
            // id.
            assertEquals(new HashSet<>(Arrays.asList("0", "1")), mapView.getRouteIds());
            // Without an index the first route is highlighted.
            assertEquals("0", mapView.getHighlightedRoute());
            assertInside(BOUNDS, routeA, routeB);
        }

        // With index 1 and the last argument true, route 1 is highlighted and the zoom level comes
        // out whole, while both routes still fit inside the bounds.
        mapView.showRoutes(Arrays.asList(routeA, routeB), 1, BOUNDS, MapView.ROUTE_RENDER_STYLE_SUMMARY, true);
        assertEquals("1", mapView.getHighlightedRoute());
        assertEquals(Math.floor(mapView.getZoomLevel()), mapView.getZoomLevel(), 0);
        assertInside(BOUNDS, routeA, routeB);
    }

    @Test
    public void unknownRenderStyleLeavesTheRoutesAsTheyWere() {
        mapView.showRoutes(Arrays.asList(routeA, routeB), BOUNDS, MapView.ROUTE_RENDER_STYLE_PLANNING);
        GLMapRoute shown = mapView.getRoute("0");
        double lat = mapView.getCameraLatitude();
        float zoom = mapView.getZoomLevel();

        // 42 matches none of the style constants; neither overload may then change the routes, the
        // style or the camera.
        mapView.showRoutes(Collections.singletonList(routeC), BOUNDS, 42);
        mapView.showRoutes(Collections.singletonList(routeC), 0, BOUNDS, 42, false);

        assertEquals(new HashSet<>(Arrays.asList("0", "1")), mapView.getRouteIds());
        // Same object, so the routes were not even rebuilt.
        assertSame(shown, mapView.getRoute("0"));
        assertEquals(RouteRenderStyle.routePlanning, mapView.getRouteRenderStyle());
        assertEquals(lat, mapView.getCameraLatitude(), 0);
        assertEquals(zoom, mapView.getZoomLevel(), 0);
    }

    @Test
    public void addRouteFromRouteInfoIsNamedByItsIdWithTheGivenOrDefaultStyle() {
        mapView.addRoute(routeA, null);
        mapView.addRoute(routeB, "route.routeB");

        // A null style falls back to MapView.ROUTE_STYLE.
        assertEquals(MapView.ROUTE_STYLE, mapView.getRouteStyle("a"));
        assertEquals("route.routeB", mapView.getRouteStyle("b"));
        assertEquals(coordinates(routeA.getOverviewPointsList()), coordinates(mapView.getRoute("a").getLatLonList()));
        assertEquals(coordinates(routeB.getOverviewPointsList()), coordinates(mapView.getRoute("b").getLatLonList()));
    }

    @Test
    public void addRouteFromDisplayRouteInfoColoursEachEdgeByItsTrafficLevel() {
        // Traffic segment i colours route segment i edge by edge: two levels for the first
        // segment, and three for the second, whose last level, 9, matches no traffic constant.
        NavigationManager.getInstance().getNavigationData().setTrafficSegments(Arrays.asList(
                trafficSegment(TrafficFlow.TRAFFIC_LEVEL_FREE, TrafficFlow.TRAFFIC_LEVEL_SLOW),
                trafficSegment(TrafficFlow.TRAFFIC_LEVEL_CONGEST, TrafficFlow.TRAFFIC_LEVEL_CLOSED, 9)));

        mapView.addRoute(displayRoute("d1"), "route.routeB");

        GLMapRoute route = mapView.getRoute("d1");
        assertEquals("route.routeB", mapView.getRouteStyle("d1"));
        List<eEdgeStyle> styles = new ArrayList<>();
        for (GLMapSegment segment : route.getSegmentList()) {
            for (GLMapRoute.GLMapEdge edge : segment.getEdgeList()) {
                styles.add(edge.getStyle());
            }
        }
        // The fifth edge, with level 9, gets no style at all.
        assertEquals(Arrays.asList(eEdgeStyle.eEdgeStyle_FreeFlow, eEdgeStyle.eEdgeStyle_SlowSpeed,
                eEdgeStyle.eEdgeStyle_Congested, eEdgeStyle.eEdgeStyle_Closed, null), styles);
        // Both U-turns map to the same arrow type; only stretchRight tells the left one (false)
        // from the right one (true).
        assertEquals(GLMapSegment.eArrowTurnType.eArrowTurnType_UTurn, route.getSegmentList().get(0).getTurnType());
        assertFalse(route.getSegmentList().get(0).isStretchRight());
        assertTrue(route.getSegmentList().get(1).isStretchRight());
        // An edge's shape points are copied in order.
        assertEquals(Arrays.asList(52.0, 4.0, 52.1, 4.1, 52.2, 4.2),
                coordinates(route.getSegmentList().get(0).getEdgeList().get(0).getLatLonList()));
    }

    @Test
    public void segmentsPastTheTrafficListHaveNoTrafficStyle() {
        // A single traffic segment covers only route segment 0, so the edges of segment 1 get a
        // null style.
        NavigationManager.getInstance().getNavigationData().setTrafficSegments(Arrays.asList(
                trafficSegment(TrafficFlow.TRAFFIC_LEVEL_CONGEST, TrafficFlow.TRAFFIC_LEVEL_CONGEST)));

        mapView.addRoute(displayRoute("d1"), null);

        for (GLMapRoute.GLMapEdge edge : mapView.getRoute("d1").getSegmentList().get(1).getEdgeList()) {
            assertNull(edge.getStyle());
        }
    }

    @Test
    public void highlightRouteTakesTheRouteIndex() {
        mapView.showRoutes(Arrays.asList(routeA, routeB, routeC), BOUNDS, MapView.ROUTE_RENDER_STYLE_ALTERNATE);

        // The index picks the route whose name is that index, here "2".
        mapView.highlightRoute(2);

        assertEquals("2", mapView.getHighlightedRoute());
    }

    @Test
    public void removeRouteDropsOnlyThatRoute() {
        mapView.addRoute(routeA, null);
        mapView.addRoute(routeB, null);

        mapView.removeRoute("a");

        assertEquals(Collections.singleton("b"), mapView.getRouteIds());
    }

    @Test
    public void disabledRouteIsKeptButNoLongerSelectedByAClick() {
        mapView.showRoutes(Arrays.asList(routeA, routeB), BOUNDS, MapView.ROUTE_RENDER_STYLE_PLANNING);
        // The point is projected with the camera showRoutes just set, so it must be read after
        // that call.
        float[] onRouteB = mapView.getScreenPoint(52.2, 5.2);
        tap(onRouteB[0], onRouteB[1]);
        // The first tap, before the route is disabled, selects route 1.
        assertEquals("1", listener.last("onRouteSelected")[0]);

        mapView.disableRoute("1");
        // Cleared so the counts below cover only the second tap.
        listener.clear();
        tap(onRouteB[0], onRouteB[1]);

        assertTrue(mapView.isRouteDisabled("1"));
        assertNotNull(mapView.getRoute("1"));
        // The tap still reaches the listener as a click; only the route selection is gone.
        assertEquals(listener.names().toString(), 1, listener.count("onClick"));
        assertEquals(0, listener.count("onRouteSelected"));
    }

    @Test
    public void clearRoutesDropsRoutesTurnRouteAndArrows() {
        mapView.showRoutes(Arrays.asList(routeA, routeB), BOUNDS, MapView.ROUTE_RENDER_STYLE_PLANNING);
        // A turn route and an arrow are set as well, so clearing has more to remove than the
        // routes.
        mapView.updateTurnRoute(displayRoute("d1"));
        mapView.showTurnArrow(0);

        mapView.clearRoutes();

        assertTrue(mapView.getRouteIds().isEmpty());
        assertNull(mapView.getTurnRoute());
        assertFalse(mapView.isTurnArrowShown(0));
    }

    @Test
    public void turnRouteShowsAndHidesTheArrowOfASegment() {
        mapView.updateTurnRoute(displayRoute("d1"));
        // displayRoute builds two segments, so 0 and 1 are the only arrow indexes.
        assertEquals(2, mapView.getTurnRoute().getSegmentList().size());

        mapView.showTurnArrow(1);
        assertTrue(mapView.isTurnArrowShown(1));

        mapView.hideTurnArrow(1);
        assertFalse(mapView.isTurnArrowShown(1));
    }

    @Test
    public void showRegionFitsTheBoxIntoTheRect() {
        // 200 pixels wide and 400 tall, away from the view's centre.
        Rect rect = new Rect(100, 200, 300, 600);

        mapView.showRegion(53.0, 4.0, 52.0, 5.0, rect, false);

        float[] northWest = mapView.getScreenPoint(53.0, 4.0);
        float[] southEast = mapView.getScreenPoint(52.0, 5.0);
        assertInside(rect, northWest);
        assertInside(rect, southEast);
        // The box keeps its aspect ratio, so only the tighter side has to fill the rect, within a
        // pixel.
        boolean fillsWidth = Math.abs(southEast[0] - northWest[0] - rect.width()) < 1;
        boolean fillsHeight = Math.abs(southEast[1] - northWest[1] - rect.height()) < 1;
        assertTrue(fillsWidth || fillsHeight);
    }

    @Test
    public void showRegionForRoutesFitsTheNamedRoutes() {
        Rect rect = new Rect(100, 200, 300, 600);
        mapView.addRoute(routeA, null);
        mapView.addRoute(routeC, null);

        mapView.showRegionForRoutes(new String[]{"a"}, rect);
        assertInside(rect, routeA);
        // Point 0 of C falls outside the rect once the camera fits only route A.
        assertFalse(inside(rect, point(routeC, 0)));

        mapView.showRegionForRoutes(new String[]{"a", "c"}, rect);
        assertInside(rect, routeA, routeC);
    }

    // ---- annotations

    @Test
    public void annotationsAreAddedAndRemovedByObjectAndById() {
        GLMapAnnotation first = annotation(52.1, 4.1);
        GLMapAnnotation second = annotation(52.2, 4.2);
        GLMapAnnotation third = annotation(52.3, 4.3);
        mapView.addAnnotation(first);
        mapView.addAnnotation(second);
        mapView.addAnnotation(third);

        mapView.removeAnnotation(first);
        // Removing by id must work as well as removing by object.
        mapView.removeAnnotation(second.getId());

        assertEquals(Collections.singletonList(third), mapView.getAnnotations());
    }

    @Test
    public void removeAllAnnotationKeepsTheVehicleIcon() {
        View icon = new View(context);
        icon.setMinimumWidth(20);
        icon.setMinimumHeight(30);
        // Setting the vehicle icon puts the map into sprite mode with a vehicle annotation of its
        // own.
        mapView.getMapSettings().setCurrentVehiclePositionIconFromView(icon);
        mapView.addAnnotation(annotation(52.1, 4.1));

        mapView.removeAllAnnotation();

        // The vehicle annotation is not in the annotation list, and removeAllAnnotation leaves it
        // and the sprite mode in place.
        assertTrue(mapView.getAnnotations().isEmpty());
        assertTrue(mapView.getSpriteVehicleAnnotation() instanceof CurrentPositionAnnotation);
        assertEquals(VehicleMode.sprite, mapView.getVehicleMode());
    }

    @Test
    public void hiddenAnnotationIsShownAgain() {
        GLMapAnnotation annotation = annotation(52.1, 4.1);
        mapView.addAnnotation(annotation);

        mapView.hideAnnotation(annotation);
        assertFalse(mapView.isAnnotationEnabled(annotation));

        mapView.showAnnotation(annotation);
        assertTrue(mapView.isAnnotationEnabled(annotation));
    }

    @Test
    public void updatedAnnotationIsRedrawnAtItsNewPlace() {
        GLMapAnnotation annotation = annotation(52.1, 4.1);
        mapView.addAnnotation(annotation);
        // The frames from adding are run and cleared, so the count below sees only the update.
        idle();
        listener.clear();

        annotation.setPosition(52.4, 4.9);
        mapView.updateAnnotation(annotation);
        idle();

        // Exactly one frame for one update.
        assertEquals(1, listener.count("onMapFrameUpdated"));
        assertEquals(52.4, mapView.getAnnotations().get(0).getLatitude(), 0);
    }

    @Test
    public void highlightedAnnotationCentresTheMap() {
        GLMapAnnotation annotation = annotation(52.1, 4.3);
        mapView.addAnnotation(annotation);

        // Passing true moves the camera so the annotation is at the centre.
        mapView.setHighlightAnnotation(annotation.getId(), true);

        assertEquals(annotation.getId(), mapView.getHighlightedAnnotationId());
        Point centre = mapView.getMapCenter();
        assertEquals(52.1, centre.getLatitude(), 1e-6);
        assertEquals(4.3, centre.getLongitude(), 1e-6);
    }

    // ---- helpers

    /** A single tap, confirmed once the double-tap time has passed. */
    private void tap(float x, float y) {
        // The up comes 50 ms after the down at the same spot, which is short enough to count as a
        // tap rather than a long press.
        long time = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waiting past the double-tap timeout lets the single tap be confirmed, instead of being
        // held back while a second tap might still follow.
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 100);
    }

    private static LatLon latLon(double lat, double lon) {
        LatLon latLon = new LatLon();
        latLon.setLat(lat);
        latLon.setLon(lon);
        return latLon;
    }

    private static List<LatLon> latLons(double... coordinates) {
        List<LatLon> points = new ArrayList<>();
        // Reads coordinates as lat, lon pairs; for example (52.0, 4.0, 52.5, 4.5) gives two
        // points. An odd count would read past the end of the array.
        for (int i = 0; i < coordinates.length; i += 2) {
            points.add(latLon(coordinates[i], coordinates[i + 1]));
        }
        return points;
    }

    /**
     * Flattens points into lat, lon doubles, so two lists can be compared value by value with
     * assertEquals.
     */
    private static List<Double> coordinates(List<LatLon> points) {
        List<Double> coordinates = new ArrayList<>();
        for (LatLon point : points) {
            coordinates.add(point.getLat());
            coordinates.add(point.getLon());
        }
        return coordinates;
    }

    /**
     * Only the id and overview points are set; that is all the route tests read.
     */
    private static RouteInfo route(String id, double... coordinates) {
        RouteInfo route = new RouteInfo();
        route.setRouteId(id);
        route.setOverviewPointsList(latLons(coordinates));
        return route;
    }

    /** Two segments: a left U-turn with two edges, then a right U-turn with three. */
    private static DisplayRouteInfo displayRoute(String id) {
        DisplayRouteInfo route = new DisplayRouteInfo();
        route.setRouteId(id);
        route.setSegments(Arrays.asList(
                segment(TurnType.LeftUTurn, edge(52.0, 4.0, 52.1, 4.1, 52.2, 4.2), edge(52.2, 4.2, 52.3, 4.3)),
                segment(TurnType.RightUTurn, edge(52.3, 4.3, 52.4, 4.4), edge(52.4, 4.4, 52.5, 4.5),
                        edge(52.5, 4.5, 52.6, 4.6))));
        return route;
    }

    private static Segment segment(TurnType turnType, Edge... edges) {
        Segment segment = new Segment();
        segment.setTurnType(turnType);
        segment.setEdges(Arrays.asList(edges));
        return segment;
    }

    private static Edge edge(double... coordinates) {
        Edge edge = new Edge();
        edge.setShapePoints(latLons(coordinates));
        return edge;
    }

    /**
     * One traffic edge per level, in the given order; the route edges receive their styles in this
     * order.
     */
    private static TrafficSegment trafficSegment(int... levels) {
        List<TrafficEdge> edges = new ArrayList<>();
        for (int level : levels) {
            TrafficFlow flow = new TrafficFlow();
            flow.setTrafficLevel(level);
            TrafficEdge edge = new TrafficEdge();
            edge.setTrafficFlow(flow);
            edges.add(edge);
        }
        TrafficSegment segment = new TrafficSegment();
        segment.setTrafficEdgeList(edges);
        return segment;
    }

    private static GLMapAnnotation annotation(double lat, double lon) {
        return new GLMapAnnotation(lat, lon, GLMapAnnotation.AnnotationType.fixed,
                GLMapAnnotation.AnnotationStyle.screenAnnotationPin, GLMapAnnotation.AnnotationLayer.poiLayer);
    }

    /**
     * Projects with the current camera, so the result changes after each fit or move.
     */
    private float[] point(RouteInfo route, int index) {
        LatLon latLon = route.getOverviewPointsList().get(index);
        return mapView.getScreenPoint(latLon.getLat(), latLon.getLon());
    }

    /** Within the rect, allowing a pixel for rounding. */
    private static boolean inside(Rect rect, float[] point) {
        // One pixel of tolerance on every side absorbs rounding in the projection.
        return point[0] >= rect.left - 1 && point[0] <= rect.right + 1
                && point[1] >= rect.top - 1 && point[1] <= rect.bottom + 1;
    }

    private static void assertInside(Rect rect, float[] point) {
        assertTrue(Arrays.toString(point) + " in " + rect, inside(rect, point));
    }

    /**
     * Every overview point of every given route must lie within the rect, not just the ends.
     */
    private void assertInside(Rect rect, RouteInfo... routes) {
        for (RouteInfo route : routes) {
            for (int i = 0; i < route.getOverviewPointsList().size(); i++) {
                assertInside(rect, point(route, i));
            }
        }
    }
}
