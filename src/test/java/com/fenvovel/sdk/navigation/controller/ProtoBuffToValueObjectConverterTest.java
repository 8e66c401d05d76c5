/*
 * Tests ProtoBuffToValueObjectConverter, which turns engine protobuf messages into the SDK's value
 * objects and waypoints back into entities. Some conversions only return a new object (address,
 * route, travel estimation, time zone). Others, like convertNavigationStatusInfo, write into the
 * NavigationData held by the NavigationManager singleton. Because that singleton lives across
 * tests, tearDown clears it after each one. Each test builds a proto with only the fields it cares
 * about, so what the converter does with absent fields is checked as well.
 */
package com.fenvovel.sdk.navigation.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.entity.proto.Entity;
import com.fenvovel.entity.proto.EntityType;
import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.proto.v4.DirectionsProtoc;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;
import com.fenvovel.proto.common.Street;
import com.fenvovel.sdk.navigation.model.Address;
import com.fenvovel.sdk.navigation.model.NavigationData;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.TimeZoneInfo;
import com.fenvovel.sdk.navigation.model.TravelEstimation;
import com.fenvovel.sdk.navigation.model.WayPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProtoBuffToValueObjectConverterTest {
    /**
     * Tolerance for coordinate comparisons in assertPoint, so each converted latitude and
     * longitude must match its expected value almost exactly.
     */
    private static final double DELTA = 1e-9;

    @After
    public void tearDown() {
        // NavigationManager is a singleton, so signposts, waypoints and state written by one test
        // would otherwise leak into the next.
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        navigationData.clearDataUsedForNavigationSession();
        // Sets the state back to preparing because the ETA test moves it to started.
        navigationData.setNavigationState(NavigationData.NAVIGATION_STATE_PREPARING);
    }

    @Test
    public void eachStatusReplacesTheSignpostsOfTheOneBefore() {
        AutoSdkServiceNavigation.NavigationStatusInfo status =
                AutoSdkServiceNavigation.NavigationStatusInfo.newBuilder().addNextSignpost("A1").build();

        // Converting the same status twice must leave one "A1" rather than two, so each status
        // replaces the earlier signposts instead of appending to them.
        ProtoBuffToValueObjectConverter.convertNavigationStatusInfo(status);
        ProtoBuffToValueObjectConverter.convertNavigationStatusInfo(status);

        assertEquals(Arrays.asList("A1"), NavigationManager.getInstance().getNavigationData().getNextSignposts());
    }

    @Test
    public void addressKeepsStreetAndCrossStreetOnlyWithFormattedName() {
        Street named = Street.newBuilder().setFormattedName("Main St").build();
        // The default Street has no formatted name, so whichever side gets it must come out null
        // on the Address.
        Street unnamed = Street.getDefaultInstance();
        Address streetOnly = ProtoBuffToValueObjectConverter.convertProtoAddress(
                com.fenvovel.proto.common.Address.newBuilder().setStreet(named).setCrossStreet(unnamed).build());
        Address crossOnly = ProtoBuffToValueObjectConverter.convertProtoAddress(
                com.fenvovel.proto.common.Address.newBuilder().setStreet(unnamed).setCrossStreet(named).build());
        assertEquals("Main St", streetOnly.getStreet());
        assertNull(streetOnly.getCrossStreet());
        assertNull(crossOnly.getStreet());
        assertEquals("Main St", crossOnly.getCrossStreet());
    }

    @Test
    public void wayPointWithoutEntityTypeIsSentAsPoiAndComesBack() {
        WayPoint wayPoint = wayPoint("wp-1", "Depot", new Point(37.35, -121.95));
        Address address = new Address();
        address.setStreet("Main St");
        wayPoint.setAddress(address);

        // The waypoint has no entity type and its address has no cross street, so the entity must
        // be given POI and no cross street field at all.
        Entity entity = ProtoBuffToValueObjectConverter.convertWayPointToEntity(wayPoint);
        assertTrue(entity.hasEntityType());
        assertEquals(EntityType.POI, entity.getEntityType());
        assertEquals("Main St", entity.getDisplayAddress().getStreet().getFormattedName());
        assertFalse(entity.getDisplayAddress().hasCrossStreet());

        // The entity type the converter added survives the round trip, so the expected waypoint
        // carries POI too; the address is compared by its street on its own line.
        WayPoint back = ProtoBuffToValueObjectConverter.convertEntityToWayPoint(entity);
        WayPoint expected = wayPoint("wp-1", "Depot", new Point(37.35, -121.95));
        expected.setEntityType(EntityType.POI);
        assertEquals(expected, back);
        assertEquals("Main St", back.getAddress().getStreet());
    }

    @Test
    public void entityWithoutFieldsGivesWayPointWithNulls() {
        // An empty Entity must give nulls rather than empty strings or a zero point, so callers
        // can tell a field that is absent from one that is set.
        WayPoint wayPoint = ProtoBuffToValueObjectConverter.convertEntityToWayPoint(Entity.getDefaultInstance());
        assertNull(wayPoint.getId());
        assertNull(wayPoint.getName());
        assertNull(wayPoint.getCoordinates());
        assertNull(wayPoint.getEntityType());
        assertNull(wayPoint.getAddress());
    }

    @Test
    public void routeWithoutOverviewPointsDecodesEdgePolylinesInOrder() {
        // Edges hold (38.5, -120.2) then (40.7, -120.95); (-33.86, 151.21); nothing; (51.5, -0.12).
        DirectionsProtoc.Route.Builder route = DirectionsProtoc.Route.newBuilder()
                .setRouteInfo(DirectionsProtoc.RouteInfo.newBuilder().setSummary("via edges"))
                .addSegment(DirectionsProtoc.GuidanceSegment.newBuilder()
                        .addEdge(DirectionsProtoc.Edge.newBuilder().setEncodedPolyline("_p~iF~ps|U_ulLnnqC"))
                        .addEdge(DirectionsProtoc.Edge.newBuilder().setEncodedPolyline("~gtmEoe|y[")))
                .addSegment(DirectionsProtoc.GuidanceSegment.newBuilder()
                        .addEdge(DirectionsProtoc.Edge.newBuilder().setEncodedPolyline(""))
                        .addEdge(DirectionsProtoc.Edge.newBuilder().setEncodedPolyline("_riyH~lV")));

        // Edges are read in segment order and then edge order, and the empty polyline adds
        // nothing, so four points come back from five encoded pairs.
        List<LatLon> decoded = ProtoBuffToValueObjectConverter
                .convertProtoRouteToRouteInfoObject(route.build(), 0).getOverviewPointsList();
        assertEquals(4, decoded.size());
        assertPoint(38.5, -120.2, decoded.get(0));
        assertPoint(40.7, -120.95, decoded.get(1));
        assertPoint(-33.86, 151.21, decoded.get(2));
        assertPoint(51.5, -0.12, decoded.get(3));

        // With overview points present, the edges are not read.
        route.getRouteInfoBuilder().addOverviewPoints(3735000).addOverviewPoints(-12195000);
        // Overview points come as an int pair per point, scaled by 100000: 3735000 / 100000 =
        // 37.35 and -12195000 / 100000 = -121.95, giving one LatLon.
        List<LatLon> overview = ProtoBuffToValueObjectConverter
                .convertProtoRouteToRouteInfoObject(route.build(), 0).getOverviewPointsList();
        assertEquals(1, overview.size());
        assertPoint(37.35, -121.95, overview.get(0));
    }

    @Test
    public void travelEstimationCopiesPresentFieldsAndKeepsDefaultsForAbsentOnes() {
        // Time is stored as seconds and arrival time as minutes, as the getter names used below
        // show.
        TravelEstimation full = ProtoBuffToValueObjectConverter.convertTravelEstimation(
                AutoSdkServiceNavigation.TravelEstimation.newBuilder().setDistance(1200).setTime(90)
                        .setArrivalTime(615).setTimeZone("America/Los_Angeles").setDstOn(true).build());
        assertEquals(1200, full.getDistance());
        assertEquals(90, full.getTimeInSeconds());
        assertEquals(615, full.getArriveTimeInMinutes());
        assertEquals("America/Los_Angeles", full.getTimeZone());
        assertTrue(full.isDaySavingTime());

        // Every field is absent here, so the three numbers keep -1 and the time zone stays null
        // rather than becoming 0 or "".
        TravelEstimation empty = ProtoBuffToValueObjectConverter.convertTravelEstimation(
                AutoSdkServiceNavigation.TravelEstimation.getDefaultInstance());
        assertEquals(-1, empty.getDistance());
        assertEquals(-1, empty.getTimeInSeconds());
        assertEquals(-1, empty.getArriveTimeInMinutes());
        assertNull(empty.getTimeZone());
    }

    @Test
    public void etaEntriesLineUpWithWaypointsFromForwardIndexAndLastOneIsDestination() {
        // Two waypoints plus a destination, so the ETA entries can be matched against the index
        // each one should land on.
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        WayPoint first = wayPoint("a", "A", new Point(1, 1));
        WayPoint second = wayPoint("b", "B", new Point(2, 2));
        WayPoint destination = wayPoint("d", "D", new Point(3, 3));
        navigationData.setWayPoints(new ArrayList<>(Arrays.asList(first, second)));
        navigationData.setDestination(destination);
        navigationData.setNavigationState(NavigationData.NAVIGATION_STATE_STARTED);

        // The first waypoint is passed: one entry for the second, one for the destination.
        ProtoBuffToValueObjectConverter.convertNavigationStatusInfo(
                AutoSdkServiceNavigation.NavigationStatusInfo.newBuilder()
                        .setSessionMode(AutoSdkServiceNavigation.NavigationStatusInfo.SessionMode.SESSION_MODE_REAL)
                        .setForwardWaypointIndex(1)
                        .addEtaInfo(eta(500, 60))
                        .addEtaInfo(eta(2000, 300))
                        .build());

        // ETA entries start at forward index 1: the first entry goes to the second waypoint and
        // the last to the destination. The passed waypoint is left at 0.
        assertEquals(0, first.getDistance());
        assertEquals(500, second.getDistance());
        assertEquals(60, second.getTimeInSeconds());
        assertEquals(2000, destination.getDistance());
        assertEquals(300, destination.getTimeInSeconds());
        // The destination's entry is also stored as the session's destination travel estimation.
        assertEquals(2000, navigationData.getDestinationTravelEstimation().getDistance());
    }

    @Test
    public void timeZoneIdInMinutesBecomesOffsetInMilliseconds() {
        // The time zone id is read as an offset in minutes: -480 × 60 × 1000 = -28 800 000 ms.
        TimeZoneInfo timeZone = ProtoBuffToValueObjectConverter.convertTimeZoneInfo(
                AutoSdkServiceNavigation.TimeZoneInfo.newBuilder().setTimeZone("America/Los_Angeles")
                        .setTimeZoneId(-480).setDstOn(true).build());
        assertEquals(-28_800_000, timeZone.getRawOffsetInMilliseconds());
        assertEquals("America/Los_Angeles", timeZone.getId());
        assertTrue(timeZone.isDaylightTime());
    }

    /**
     * Builds a waypoint with only id, name and coordinates, leaving entity type and address null.
     */
    private static WayPoint wayPoint(String id, String name, Point coordinates) {
        WayPoint wayPoint = new WayPoint();
        wayPoint.setId(id);
        wayPoint.setName(name);
        wayPoint.setCoordinates(coordinates);
        return wayPoint;
    }

    /**
     * An ETA entry that carries only distance and time, which are all the ETA test reads.
     */
    private static AutoSdkServiceNavigation.TravelEstimation eta(int distance, int time) {
        return AutoSdkServiceNavigation.TravelEstimation.newBuilder().setDistance(distance).setTime(time).build();
    }

    private static void assertPoint(double lat, double lon, LatLon point) {
        assertEquals(lat, point.getLat(), DELTA);
        assertEquals(lon, point.getLon(), DELTA);
    }
}
