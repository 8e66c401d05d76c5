/*
 * Checks that a RouteSettings survives an Android Parcel round trip under Robolectric. It fills
 * every setter: a destination with an address, two waypoints, style, route count, avoided segment
 * indexes and the optimize flag. It writes the settings with writeToParcel, rewinds, rebuilds them
 * through CREATOR and compares each value on the copy.
 */
package com.fenvovel.sdk.navigation.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.fenvovel.entity.proto.EntityType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RouteSettingsTest {

    @Test
    public void parcelRoundTripKeepsDestinationAndWaypoints() {
        // The destination carries an entity type and an Address, so both nested objects have to
        // pass through the parcel.
        WayPoint destination = wayPoint("d", "Office", new Point(37.35, -121.95), EntityType.POI);
        Address address = new Address();
        address.setStreet("Main St");
        address.setFormattedAddress("1 Main St, Springfield");
        destination.setAddress(address);
        // One waypoint has a null entity type and the other a null name, so null fields must be
        // written and read back as null without breaking the list.
        WayPoint untyped = wayPoint("a", "Depot", new Point(37.4, -122.0), null);
        WayPoint passed = wayPoint("b", null, new Point(37.5, -122.1), EntityType.POI);
        // Distance and time are set on the second waypoint only, so each list element must keep
        // its own values.
        passed.setDistance(1500);
        passed.setTimeInSeconds(120);

        RouteSettings settings = new RouteSettings();
        settings.setDestination(destination);
        settings.setWaypoints(Arrays.asList(untyped, passed));
        settings.setRouteStyle(RouteStyle.ROUTE_STYLE_SHORTEST);
        settings.setMaxRouteNumber(3);
        settings.setAvoidSegmentIndexes(Arrays.asList(2, 4));
        settings.setOptimizeWayPoints(true);

        Parcel parcel = Parcel.obtain();
        settings.writeToParcel(parcel, 0);
        // Reading has to start where writing started; without the rewind, createFromParcel would
        // read from the end of the written data.
        parcel.setDataPosition(0);
        RouteSettings copy = RouteSettings.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The street and formatted address are asserted on their own, so they are checked whether
        // or not WayPoint equality looks at the address.
        assertEquals(destination, copy.getDestination());
        assertEquals("Main St", copy.getDestination().getAddress().getStreet());
        assertEquals("1 Main St, Springfield", copy.getDestination().getAddress().getFormattedAddress());
        assertEquals(Arrays.asList(untyped, passed), copy.getWaypoints());
        assertEquals(1500, copy.getWaypoints().get(1).getDistance());
        assertEquals(120, copy.getWaypoints().get(1).getTimeInSeconds());
        assertEquals(RouteStyle.ROUTE_STYLE_SHORTEST, copy.getRouteStyle());
        // The value set through setMaxRouteNumber is read back through getMaxRouteCount.
        assertEquals(3, copy.getMaxRouteCount());
        assertEquals(Arrays.asList(2, 4), copy.getAvoidSegmentIndexes());
        assertTrue(copy.isOptimizeWayPoint());
    }

    /**
     * Builds a waypoint from the four given values and leaves every other field at its default.
     */
    private static WayPoint wayPoint(String id, String name, Point coordinates, EntityType type) {
        WayPoint wayPoint = new WayPoint();
        wayPoint.setId(id);
        wayPoint.setName(name);
        wayPoint.setCoordinates(coordinates);
        wayPoint.setEntityType(type);
        return wayPoint;
    }
}
