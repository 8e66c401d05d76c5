/*
 * Drives an initialised MapView with synthetic MotionEvents and checks the gesture callbacks and
 * camera changes that follow. Single-finger events come from touch(). It records downTime on each
 * ACTION_DOWN, so every later event of that gesture carries the same down time. It also places the
 * raw position BAR_HEIGHT below the view position. Tap results are read only after idling past the
 * double-tap timeout, because a single click is not reported while a second tap could still
 * arrive. Two-finger events for the pinch come from event(), which builds pointer properties and
 * coordinates explicitly.
 */
package com.fenvovel.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.MapSelectedPickable;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.ScreenPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapViewTouchTest extends MapTestSupport {
    /** The map view lies below an 80 px bar: its events carry screen points 80 px lower. */
    private static final float BAR_HEIGHT = 80;

    private MapView view;
    /**
     * Shared by touch() and event(), so all events in one gesture report the same down time.
     */
    private long downTime;

    @Before
    public void createMap() {
        view = initialisedMapView();
    }

    @Test
    public void singleTapReportsClickWithLastTouchPoint() {
        // The coordinate under the tap is read before touching, for comparison with the pick
        // afterwards.
        double[] touched = view.getLatLon(300, 200);
        touch(MotionEvent.ACTION_DOWN, 300, 200);
        touch(MotionEvent.ACTION_UP, 300, 200);
        // Straight after ACTION_UP no click has been reported yet; it waits for the double-tap
        // timeout.
        assertEquals(0, listener.count("onClick"));

        idleFor(ViewConfiguration.getDoubleTapTimeout() + 10);
        assertEquals(Arrays.asList("onDown", "onActionUp", "onClick"), listener.names());
        // onDown carries its screen point as the third argument. It must equal the view position
        // given to touch(), not the position shifted by the bar.
        assertPoint(300, 200, (ScreenPoint) listener.last("onDown")[2]);
        assertPoint(300, 200, (ScreenPoint) listener.last("onActionUp")[0]);
        Object[] click = listener.last("onClick");
        MapSelectedPickable pick = (MapSelectedPickable) click[0];
        // A tap away from any route gives a pick with no valid route info and a null second
        // argument.
        assertFalse(pick.isRouteInfoValid());
        assertEquals(touched[0], pick.getLatitude(), 1e-9);
        assertEquals(touched[1], pick.getLongitude(), 1e-9);
        assertNull(click[1]);
        assertPoint(300, 200, (ScreenPoint) click[2]);
    }

    @Test
    public void tapOnRouteReportsRouteSelected() {
        RouteInfo route = new RouteInfo();
        route.setRouteId("route-7");
        // The route's two overview points are the coordinates under screen (100, 200) and (700,
        // 200), so it crosses the view horizontally at y 200.
        route.setOverviewPointsList(Arrays.asList(latLon(100, 200), latLon(700, 200)));
        view.addRoute(route, null);
        idle();
        listener.clear();

        // A tap 5 px from the route line selects the route and suppresses onClick. A tap at y 400
        // is far off and reports a click instead.
        tap(400, 205);
        assertEquals("route-7", listener.last("onRouteSelected")[0]);
        assertEquals(0, listener.count("onClick"));

        tap(400, 400);
        // Counts are cumulative since clear(), so one selection and one click are expected in
        // total.
        assertEquals(1, listener.count("onRouteSelected"));
        assertEquals(1, listener.count("onClick"));
    }

    @Test
    public void heldTouchReportsLongClick() {
        touch(MotionEvent.ACTION_DOWN, 250, 150);
        // Holding past the long-press timeout reports onLongClick. The release afterwards must not
        // also report a click.
        idleFor(ViewConfiguration.getLongPressTimeout() + 10);
        touch(MotionEvent.ACTION_UP, 250, 150);
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 10);

        assertPoint(250, 150, (ScreenPoint) listener.last("onLongClick")[2]);
        assertEquals(0, listener.count("onClick"));
    }

    @Test
    public void downMoveAndCancelReachListener() {
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 3 px by 1 px move is still reported as onMove, and the cancel then ends the gesture
        // with onCancel.
        touch(MotionEvent.ACTION_MOVE, 103, 101);
        touch(MotionEvent.ACTION_CANCEL, 103, 101);

        assertEquals(Arrays.asList("onDown", "onMove", "onCancel"), listener.names());
        assertPoint(100, 100, (ScreenPoint) listener.last("onDown")[2]);
        assertPoint(103, 101, (ScreenPoint) listener.last("onMove")[2]);
        assertPoint(103, 101, (ScreenPoint) listener.last("onCancel")[2]);
    }

    @Test
    public void doubleTapRecentresMapOnTouchPoint() {
        double[] touched = view.getLatLon(600, 450);
        // Two taps 50 ms apart fall within the double-tap timeout.
        tapWithoutWaiting(600, 450);
        idleFor(50);
        tapWithoutWaiting(600, 450);
        idle();

        assertPoint(600, 450, (ScreenPoint) listener.last("onDoubleTap")[0]);
        // The double tap moves the camera to the coordinate that was under the touch point.
        assertEquals(touched[0], view.getCameraLatitude(), 1e-9);
        assertEquals(touched[1], view.getCameraLongitude(), 1e-9);
        // Waiting out the timeout shows that neither tap was also reported as a click.
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 10);
        assertEquals(0, listener.count("onClick"));
    }

    @Test
    public void dragPansMapAndReportsPan() {
        double[] grabbed = view.getLatLon(400, 300);
        touch(MotionEvent.ACTION_DOWN, 400, 300);
        // Moves alone report no pan; onPan comes once, after ACTION_UP.
        touch(MotionEvent.ACTION_MOVE, 450, 300);
        touch(MotionEvent.ACTION_MOVE, 500, 340);
        assertEquals(0, listener.count("onPan"));
        touch(MotionEvent.ACTION_UP, 500, 340);
        idle();

        assertEquals(1, listener.count("onPan"));
        assertTrue(listener.count("onMapFrameUpdated") > 0);
        // The coordinate grabbed at (400, 300) must end under the finger at (500, 340).
        double[] underFinger = view.getLatLon(500, 340);
        assertEquals(grabbed[0], underFinger[0], 1e-6);
        assertEquals(grabbed[1], underFinger[1], 1e-6);
    }

    @Test
    public void pinchZoomsAndReportsPinch() {
        float zoom = view.getZoomLevel();
        downTime = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 500));
        // The pointer index 1 is shifted into the action's index bits, so this is a second finger
        // going down, at x 500.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                300, 500));
        // the pinch begins at a spread of 250 pixels
        for (int spread = 250; spread <= 500; spread += 50) {
            // Advancing the clock between moves gives each event a later event time.
            idleFor(10);
            // Both fingers move symmetrically about x 400. At spread 500 they sit at 150 and 650,
            // where they are lifted.
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400 - spread / 2f, 400 + spread / 2f));
        }
        view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                150, 650));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 150, 650));
        idle();

        assertEquals(1, listener.count("onPinch"));
        // The fingers' midpoint stays at x 400, so the pinch reports no pan.
        assertEquals(0, listener.count("onPan"));
        // from 250 to 500 pixels apart: one level in
        assertEquals(zoom + 1, view.getZoomLevel(), 1e-3f);
        assertEquals(view.getZoomLevel(), (float) listener.last("onMapUpdateZoom")[0], 0f);
    }

    private LatLon latLon(int x, int y) {
        // Converts a screen point to a LatLon through the current camera.
        double[] coordinate = view.getLatLon(x, y);
        LatLon latLon = new LatLon();
        latLon.setLat(coordinate[0]);
        latLon.setLon(coordinate[1]);
        return latLon;
    }

    private void tap(float x, float y) {
        tapWithoutWaiting(x, y);
        // Waiting out the double-tap timeout lets a single tap resolve into a click or a route
        // selection.
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 10);
    }

    private void tapWithoutWaiting(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        // The event is made at y + BAR_HEIGHT and offset back by -BAR_HEIGHT, so getY equals y
        // while the raw position keeps the bar offset.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y + BAR_HEIGHT, 0);
        event.offsetLocation(0, -BAR_HEIGHT);
        view.dispatchTouchEvent(event);
        // The event is returned to the pool after dispatch, so the view must not keep a reference
        // to it.
        event.recycle();
    }

    /**
     * A two-finger event (one finger for ACTION_DOWN and ACTION_UP) at (x0, 500) and (x1, 500).
     */
    private MotionEvent event(int action, float x0, float x1) {
        // Masking strips the pointer-index bits, so a pointer-down or pointer-up for index 1 still
        // counts as a two-pointer action.
        int masked = action & MotionEvent.ACTION_MASK;
        int count = masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_UP ? 1 : 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        float[] xs = {x0, x1};
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids 0 and 1 match the pointer index encoded in the POINTER_DOWN and
            // POINTER_UP actions.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            // Every pointer lies on y 500, so only the x values change the spread.
            coords[i].y = 500;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // The remaining arguments give meta and button state 0, precision 1 on both axes, and
        // device, edge flags, source and flags all 0.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static void assertPoint(float x, float y, ScreenPoint point) {
        // The points are compared with zero tolerance.
        assertEquals(x, point.getX(), 0f);
        assertEquals(y, point.getY(), 0f);
    }
}
