/*
 * Writes Parcelable models into a Parcel and reads them back, checks that equal EdgeIdInfo values
 * collapse to one key in a HashSet, and checks that later NavigationSettings setters replace
 * earlier values.
 */
package com.fenvovel.sdk.navigation.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The value objects an app keeps or hands between its components, and the settings rules that
 * decide what reaches the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationModelTest {

    @Test
    public void parcelsCarryArrivalInfoAndARouteWithoutStyle() {
        // Waypoint index 2 and the waypoint type must both survive the copy inside the
        // NavigationStatus.
        LocationArrivalInfo arrival = new LocationArrivalInfo();
        arrival.setLocationType(LocationArrivalInfo.LOCATION_TYPE_WAYPOINT);
        arrival.setWayPointIndex(2);
        NavigationStatus status = new NavigationStatus();
        status.setLocationArrivalInfo(arrival);
        // Only the id is set, so the copy must read a null route style back as null rather than
        // failing or substituting a default.
        RouteInfo route = new RouteInfo();
        route.setRouteId("r1");

        NavigationStatus statusCopy = copy(status, NavigationStatus.CREATOR);
        RouteInfo routeCopy = copy(route, RouteInfo.CREATOR);

        assertEquals(2, statusCopy.getLocationArrivalInfo().getWayPointIndex());
        assertEquals(LocationArrivalInfo.LOCATION_TYPE_WAYPOINT, statusCopy.getLocationArrivalInfo().getLocationType());
        assertEquals("r1", routeCopy.getRouteId());
        assertNull(routeCopy.getRouteStyle());
    }

    @Test
    public void equalEdgeIdsAreOneKey() {
        // Two separate instances with the same way id and x count as one set element, so equals
        // and hashCode must agree on those fields.
        EdgeIdInfo first = new EdgeIdInfo();
        first.setWayId(12);
        first.setX(3);
        EdgeIdInfo second = new EdgeIdInfo();
        second.setWayId(12);
        second.setX(3);

        assertEquals(1, new HashSet<>(Arrays.asList(first, second)).size());
    }

    @Test
    public void settingsTakeOpaqueColoursNoZoneAlertsAndNewIncidentTypes() {
        NavigationSettings settings = new NavigationSettings();
        TrafficSettings traffic = new TrafficSettings();
        traffic.setRerouteMode(TrafficSettings.REROUTE_MODE_AUTO);
        settings.setTrafficSettings(traffic);
        settings.setEnabledZoneAlerts(new byte[]{NavigationSettings.ZONE_ALERT_SCHOOL});
        TrafficSettings incidents = new TrafficSettings();
        incidents.setRerouteMode(TrafficSettings.REROUTE_MODE_AUTO);
        incidents.setRerouteIncidentTypes(Arrays.asList("accident"));

        // A colour with full alpha (0xFF) must come back unchanged. An empty zone alert array
        // replaces the school alert set earlier.
        settings.setJunctionArrowColor(0xFFFF0000);
        settings.setEnabledZoneAlerts(new byte[0]);
        settings.setTrafficSettings(incidents);

        assertEquals(0xFFFF0000, settings.getJunctionArrowColor());
        assertArrayEquals(new byte[0], settings.getEnabledZoneAlerts());
        // The same TrafficSettings instance comes back, not a copy.
        assertSame(incidents, settings.getTrafficSettings());
    }

    private static <T extends Parcelable> T copy(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        // Writing leaves the position at the end of the data, so it is rewound to 0 before the
        // creator reads. recycle returns the parcel to the pool once the copy is made.
        parcel.setDataPosition(0);
        T copy = creator.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }
}
