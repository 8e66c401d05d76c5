/*
 * Checks that navigation events arriving from the engine side are converted and reach the
 * listeners an app registers. Each test builds a protobuf payload, and deliver wraps it in an
 * SdkEventData with an event code and a status code. It then passes the serialized bytes to the
 * notifier's autoSdkNavigationStatusCallback, the same entry point the engine uses. A
 * NavigationManagerTest.Recorder, registered after the SDK starts, records every listener call by
 * name. Each test waits on it with await and then asserts on the model objects it received. The
 * route, fix and waypoint helpers are borrowed from NavigationManagerTest, and tearDown releases
 * the SDK so every test starts from a fresh one.
 */
package com.fenvovel.sdk.navigation.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkEventData;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceEventCode;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatus;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon.SdkServiceStatusCode;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.navigation.model.GenericAlert;
import com.fenvovel.sdk.navigation.model.JunctionViewInfo;
import com.fenvovel.sdk.navigation.model.NavigationData;
import com.fenvovel.sdk.navigation.model.NavigationStatus;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.TrafficFlow;
import com.fenvovel.sdk.navigation.model.TrafficIncident;
import com.fenvovel.sdk.navigation.model.TrafficRouteInfo;
import com.fenvovel.sdk.navigation.model.TravelEstimation;
import com.google.protobuf.MessageLite;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Events the engine stand-in has no source for (ahead alerts, traffic on the route, intersection
 * views, ADI state): delivered here through the callback the SDK registered with the engine, as
 * the engine would send them, and checked where an app hears them.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationEventsTest {
    /**
     * JUnit 4 builds a new test instance for each test, so each test gets an empty recorder and
     * never sees calls recorded by another test.
     */
    private final NavigationManagerTest.Recorder recorder = new NavigationManagerTest.Recorder();

    @Before
    public void setUp() throws InterruptedException {
        TestSdk.start();
        // Registration comes after TestSdk.start, so the listeners are added to the managers of
        // the SDK that is running.
        recorder.register();
    }

    @After
    public void tearDown() {
        recorder.unregister();
        // The recorder is unregistered before release, so nothing the release itself sends is
        // recorded.
        InitialiseManager.getInstance().release();
    }

    @Test
    public void aheadAlertsReachAlertListenersAsIncidentsAndGenericAlerts() throws InterruptedException {
        // Two alert objects of different types. The accident carries a TrafficIncident payload and
        // must come out through onIncidentAlerts. The speed camera carries an otherObject payload
        // and must come out through onGenericAlerts. Each list holds exactly one entry, so the two
        // objects are split by type rather than copied into both lists.
        AutoSdkServiceNavigation.AlertAheadInfo alerts = AutoSdkServiceNavigation.AlertAheadInfo.newBuilder()
                .addAlertObjects(AutoSdkServiceNavigation.AlertAheadObject.newBuilder()
                        .setAlertType(AutoSdkServiceNavigation.AlertObjectType.ALERT_TYPE_TRAFFIC_INCIDENTS)
                        .setTrafficIncident(AutoSdkServiceNavigation.TrafficIncident.newBuilder()
                                .setType(AutoSdkServiceNavigation.TrafficIncident.IncidentType.INCIDENT_TYPE_ACCIDENT)
                                .setLatitude(52.001).setLongitude(5.0).setDescription("Crash")))
                .addAlertObjects(AutoSdkServiceNavigation.AlertAheadObject.newBuilder()
                        .setAlertType(AutoSdkServiceNavigation.AlertObjectType.ALERT_TYPE_SPEED_CAMERA)
                        .setOtherObject(AutoSdkServiceNavigation.AlertAheadObjectOthers.newBuilder()
                                .setAlertType(AutoSdkServiceNavigation.AlertObjectType.ALERT_TYPE_SPEED_CAMERA)
                                .setId("camera-1").setDisplayLat(52.002).setDisplayLon(5.0)))
                .build();

        deliver(SdkServiceEventCode.EVENT_AHEAD_ALERT_UPDATE, SdkServiceStatusCode.SUCCESS, alerts);

        // Both callbacks are awaited before any assertion, and await returns the list from the
        // first call of each name.
        List<?> incidents = (List<?>) recorder.await("incidentAlerts", 1);
        List<?> generic = (List<?>) recorder.await("genericAlerts", 1);
        assertEquals(1, incidents.size());
        TrafficIncident incident = (TrafficIncident) incidents.get(0);
        assertEquals(TrafficIncident.INCIDENT_TYPE_ACCIDENT, incident.getType());
        assertEquals("Crash", incident.getDescription());
        // The proto latitude and longitude come back as the incident's location, compared within
        // 1e-9.
        assertEquals(52.001, incident.getLocation().getLat(), 1e-9);
        assertEquals(1, generic.size());
        GenericAlert camera = (GenericAlert) generic.get(0);
        assertEquals(GenericAlert.ALERT_TYPE_SPEED_CAMERA, camera.getAlertType());
        assertEquals("camera-1", camera.getId());
        assertEquals(52.002, camera.getDisplayLocation().getLat(), 1e-9);
    }

    @Test
    public void trafficOnAKnownRouteReachesTrafficListeners() throws InterruptedException {
        // A real route is calculated from a fix at the origin, so one known route id exists when
        // the traffic events arrive.
        NavigationManagerTest.fix(NavigationManagerTest.ORIGIN[0], NavigationManagerTest.ORIGIN[1]);
        RouteSettings routeSettings = new RouteSettings();
        routeSettings.setDestination(NavigationManagerTest.wayPoint("Beta", NavigationManagerTest.BETA));
        RouteInfo route = NavigationManagerTest.calculateRoute(routeSettings, recorder);

        // The first update names a route id the SDK never calculated. If it were passed on, it
        // would be the first "traffic" call recorded, and the route id assertion below would fail.
        deliver(SdkServiceEventCode.EVENT_NAVIGATION_TRAFFIC_ON_ROUTE_UPDATE, SdkServiceStatusCode.SUCCESS,
                traffic("no-such-route"));
        deliver(SdkServiceEventCode.EVENT_NAVIGATION_TRAFFIC_ON_ROUTE_UPDATE, SdkServiceStatusCode.SUCCESS,
                traffic(route.getRouteId()));

        TrafficRouteInfo heard = (TrafficRouteInfo) recorder.await("traffic", 1);
        assertEquals("traffic on an unknown route is not heard", route.getRouteId(), heard.getRouteId());
        assertEquals(1, heard.getTrafficSegmentList().size());
        // Reads the single segment, its first edge, and the flow built by traffic(). The level is
        // compared with the proto enum's number, so the model keeps the raw int value.
        TrafficFlow flow = heard.getTrafficSegmentList().get(0).getTrafficEdgeList().get(0).getTrafficFlow();
        assertEquals(AutoSdkServiceNavigation.TrafficFlow.TrafficLevel.TRAFFIC_LEVEL_CONGEST.getNumber(), flow.getTrafficLevel());
        assertEquals(12, flow.getTrafficSpeed());
    }

    @Test
    public void intersectionViewIsShownAndHiddenThroughStatusListeners() throws InterruptedException {
        // Display true with a segment index and position must produce a status named by
        // NOTIFICATION_SHOW_JUNCTION_VIEW carrying that data. The second event, with display
        // false, must produce the hide notification.
        deliver(SdkServiceEventCode.EVENT_NAVIGATION_UPDATE_INTERSECTION_VIEW, SdkServiceStatusCode.SUCCESS,
                AutoSdkServiceNavigation.IntersectionViewInfo.newBuilder().setDisplay(true).setSegmentIndex(1)
                        .setLatitude(52.0045).setLongitude(5.0).setHeading(90).build());
        deliver(SdkServiceEventCode.EVENT_NAVIGATION_UPDATE_INTERSECTION_VIEW, SdkServiceStatusCode.SUCCESS,
                AutoSdkServiceNavigation.IntersectionViewInfo.newBuilder().setDisplay(false).build());

        // Status calls are recorded as "status" plus the notification value, so each notification
        // is awaited under its own name.
        NavigationStatus shown = (NavigationStatus) recorder.await("status" + NavigationStatus.NOTIFICATION_SHOW_JUNCTION_VIEW, 1);
        JunctionViewInfo view = shown.getJunctionViewInfo();
        assertEquals(1, view.getSegmentIndex());
        assertEquals(52.0045, view.getInterSectionViewData().getLatitude(), 1e-9);
        assertEquals(90, view.getInterSectionViewData().getHeading(), 1e-9);
        NavigationStatus hidden = (NavigationStatus) recorder.await("status" + NavigationStatus.NOTIFICATION_HIDE_JUNCTION_VIEW, 1);
        // The hide notification carries no junction view info.
        assertNull(hidden.getJunctionViewInfo());
    }

    @Test
    public void adiStateOnAndOffReachStatusListeners() throws InterruptedException {
        // ADI events have no payload, so data is null. The status code alone, STATUS_ON or
        // STATUS_OFF, selects started or ended.
        deliver(SdkServiceEventCode.EVENT_NAVIGATION_ADI_STATE_CHANGE, SdkServiceStatusCode.STATUS_ON, null);
        deliver(SdkServiceEventCode.EVENT_NAVIGATION_ADI_STATE_CHANGE, SdkServiceStatusCode.STATUS_OFF, null);

        recorder.await("status" + NavigationStatus.NOTIFICATION_ADI_ENDED, 1);
        // Comparing the whole names list proves these two were the only listener calls, in the
        // order the events were sent.
        assertEquals(List.of("status" + NavigationStatus.NOTIFICATION_ADI_STARTED, "status" + NavigationStatus.NOTIFICATION_ADI_ENDED),
                recorder.names());
    }

    @Test
    public void destinationArrivalUpdatesTheNavigationDataWithoutStatusListeners() throws InterruptedException {
        // The shared NavigationData is set up by hand as a session started toward Beta, with no
        // route calculated. The status listener is then removed, so the arrival runs with no
        // status listeners at all.
        NavigationData data = NavigationManager.getInstance().getNavigationData();
        data.setDestination(NavigationManagerTest.wayPoint("Beta", NavigationManagerTest.BETA));
        data.setDestinationTravelEstimation(new TravelEstimation());
        data.setNavigationState(NavigationData.NAVIGATION_STATE_STARTED);
        NavigationManager.getInstance().removeNavigationStatusListener(recorder);
        try {
            deliver(SdkServiceEventCode.EVENT_NAVIGATION_LOCATION_ARRIVAL, SdkServiceStatusCode.SUCCESS,
                    AutoSdkServiceNavigation.LocationArrival.newBuilder()
                            .setLocationType(AutoSdkServiceNavigation.LocationArrival.LocationType.DESTINATION).build());
            // handled after the arrival on the same thread: heard, it marks the arrival as handled
            deliver(SdkServiceEventCode.EVENT_ROUTE_PLAN, SdkServiceStatusCode.SUCCESS,
                    AutoSdkServiceNavigation.RouteResponse.newBuilder().setErrorCode(1).build());
            // The route plan response with error code 1 is reported through
            // onRouteCalculationFailed, so awaiting it confirms the earlier arrival event has been
            // processed.
            recorder.await("routeFailed", 1);

            // The data reaches ARRIVED even though no status listener was registered to hear the
            // arrival.
            assertEquals(NavigationData.NAVIGATION_STATE_ARRIVED, data.getNavigationState());
        } finally {
            // The NavigationData belongs to the NavigationManager singleton, so its state is put
            // back for later tests even if an assertion fails.
            data.setNavigationState(NavigationData.NAVIGATION_STATE_PREPARING);
        }
    }

    /**
     * Builds a traffic update for the given route id covering indexes 0 to 0. It holds one segment
     * with one edge whose traffic info has a single congested flow at speed 12.
     */
    private static AutoSdkServiceNavigation.TrafficOnRoute traffic(String routeId) {
        return AutoSdkServiceNavigation.TrafficOnRoute.newBuilder().setRouteId(routeId).setFromIndex(0).setToIndex(0)
                .addSegments(AutoSdkServiceNavigation.TrafficSegment.newBuilder().setIndex(0)
                        .addEdges(AutoSdkServiceNavigation.TrafficEdge.newBuilder().setIndex(0)
                                .setTrafficInfo(AutoSdkServiceNavigation.TrafficInfo.newBuilder()
                                        .addFlows(AutoSdkServiceNavigation.TrafficFlow.newBuilder()
                                                .setTrafficLevel(AutoSdkServiceNavigation.TrafficFlow.TrafficLevel.TRAFFIC_LEVEL_CONGEST)
                                                .setTrafficSpeed(12)))))
                .build();
    }

    /**
     * Sends an event to the callback the SDK registered with the engine, as the engine would.
     */
    private static void deliver(SdkServiceEventCode event, SdkServiceStatusCode status, MessageLite data) {
        // The status code is nested inside an SdkServiceStatus, as the callback reads it.
        SdkEventData.Builder builder = SdkEventData.newBuilder().setEvent(event)
                .setStatus(SdkServiceStatus.newBuilder().setStatusCode(status));
        // A null payload leaves eventData unset, which is what the ADI test sends.
        if (data != null) {
            builder.setEventData(data.toByteString());
        }
        // The whole event is serialized to bytes, because that is the form the registered callback
        // takes. The call runs on the test thread.
        InitialiseManager.getInstance().getRouteAndNavigationNotifier().autoSdkNavigationStatusCallback(builder.build().toByteArray());
    }
}
