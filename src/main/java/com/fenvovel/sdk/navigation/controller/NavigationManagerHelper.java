package com.fenvovel.sdk.navigation.controller;

import com.fenvovel.sdk.logshed.LogShedEventsConstants;
import com.fenvovel.sdk.logshed.LogShedLogger;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.NavigationData;
import com.fenvovel.sdk.navigation.model.NavigationSettings;
import com.fenvovel.sdk.navigation.model.NavigationStatus;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.TimeZoneInfo;
import com.fenvovel.sdk.navigation.model.TrafficRouteInfo;
import com.fenvovel.sdk.navigation.model.WayPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds some of the logic needed by the NavigationManager to update the state of navigation data.
 */
class NavigationManagerHelper {

    /**
     * These flags are volatile so a reset made here is seen by other threads without locking. In
     * this class they are only ever reset to false.
     */
    public volatile static boolean navigationRouteFullGuidanceStarted, navigationRouteFullGuidanceEnded;

    /**
     * To be called when a new route has been created for navigation.
     * This will update the navigation data with the route info.
     * @param displayRouteWithGuidanceAndTraffic to be set within NavigationData
     */
    public static void updateNavigationDataWhenRouteForNavigationCreated(DisplayRouteInfo displayRouteWithGuidanceAndTraffic) {
        // Get the navigation data
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        if (navigationData != null) {
            //Set Route id
            navigationData.setRouteId(displayRouteWithGuidanceAndTraffic.getRouteId());

            //Set the route model
            navigationData.setDisplayRouteInfo(displayRouteWithGuidanceAndTraffic);

            //Set state (set navigation enter)
            navigationData.setNavigationState(NavigationData.NAVIGATION_STATE_STARTED);

            //Segment is always 0 when a new route is set
            navigationData.setCurrentSegment(0);

            //Set previous travelled distance
            navigationData.setPreviousTravelledDistance(navigationData.getTravelledDistance());

            //Get current route settings
            RouteSettings currentRouteSettings = RouteManager.getInstance().getRouteSettings();
            if (currentRouteSettings != null) {
                //Check whether the destination has changed; a first destination counts as a change
                if (currentRouteSettings.getDestination() != null &&
                        !currentRouteSettings.getDestination().equals(navigationData.getDestination())) {
                    displayRouteWithGuidanceAndTraffic.setDestinationChanged(true);
                } else {
                    displayRouteWithGuidanceAndTraffic.setDestinationChanged(false);
                }

                if (displayRouteWithGuidanceAndTraffic.getRouteInfo() != null) {
                    // The next waypoint index is taken only when route settings exist and the
                    // route carries route info. Otherwise the previous index is kept.
                    navigationData.setNextWayPointIndex(displayRouteWithGuidanceAndTraffic.getRouteInfo().getNextWayPointIndex());
                }

                //Check for waypoints to be the same
                List<WayPoint> previousWayPointsList = navigationData.getWayPoints();
                List<WayPoint> currentWayPointList = currentRouteSettings.getWaypoints();
                // A null list and an empty list count as the same, so going from null to empty, or
                // the reverse, is not a change. Lists of different sizes are always a change.
                boolean changed = (previousWayPointsList != null && previousWayPointsList.size() > 0 && currentWayPointList == null) ||
                        (currentWayPointList != null && currentWayPointList.size() > 0 && previousWayPointsList == null) ||
                        (previousWayPointsList != null && currentWayPointList != null && currentWayPointList.size() != previousWayPointsList.size());

                // This runs only when both lists have the same size, so get(i) on the current list
                // stays in range. Order matters here: the same waypoints in a different order
                // count as changed.
                if (!changed && previousWayPointsList != null && currentWayPointList != null) {
                    for (int i=0; i<previousWayPointsList.size();i++) {
                        if (!previousWayPointsList.get(i).equals(currentWayPointList.get(i))) {
                            changed = true;
                            break;
                        }
                    }
                }

                //Set value
                displayRouteWithGuidanceAndTraffic.setWayPointsListChanged(changed);

                //Update navigation data
                if (displayRouteWithGuidanceAndTraffic.isDestinationChanged()) {
                    navigationData.setDestination(currentRouteSettings.getDestination());
                }

                if (displayRouteWithGuidanceAndTraffic.isWayPointsListChanged()) {
                    // The waypoints go into a new list, so later adds or removes on the route
                    // settings list do not alter the list held by NavigationData. The WayPoint
                    // objects themselves are shared.
                    List<WayPoint> wayPointList = new ArrayList<>();
                    if (currentWayPointList!= null && currentWayPointList.size() > 0) {
                        for (WayPoint wp : currentWayPointList) {
                            wayPointList.add(wp);
                        }
                        //Set the array into the current NavigationData
                        navigationData.setWayPoints(wayPointList);
                    } else {
                        // An empty current list is stored as null, matching how null and empty are
                        // treated as equal above.
                        navigationData.setWayPoints(null);
                    }
                }
            }
        }
    }

    /**
     * Make sure that navigation controller will return the most actual value for route info with traffic.
     * @param displayRouteInfo with traffic integrated in it (will be set in NavigationData).
     */
    public static void updateNavigationDataWhenRouteUpdatedBecauseOfTraffic(DisplayRouteInfo displayRouteInfo, TrafficRouteInfo trafficRouteInfo) {
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        if (navigationData != null) {
            navigationData.setDisplayRouteInfo(displayRouteInfo);
            navigationData.setTrafficSegments(trafficRouteInfo.getTrafficSegmentList());
        }
    }

    /**
     * When a timeZone has been found for navigation set the info into the current NavigationData instance.
     *
     * @param timeZoneInfo To be updated into NavigationData.
     */
    public static void updateTimeZoneInfo(TimeZoneInfo timeZoneInfo) {
        //Get navigation data
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        if (navigationData != null) {
            navigationData.setCurrentTimeZoneInfo(timeZoneInfo);
        }
    }

    /**
     * To be called when a error has been detected from Fenvovel navigation or when a navigation event suggested
     * that the navigation is ended.
     * Will clear the data used for the navigation session.
     *  @param navigationStatus status notified
     */
    public static void updateNavigationDataWhenErrorOrAtFinish(NavigationStatus navigationStatus) {
        //Get navigation data
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        if (navigationData != null) {
            // The end event is logged only for notification 10 on a session that had started. It
            // must run before the clear and the state change below, since it reads the state to
            // pick "Arrival" for state 3 and "Exit" otherwise.
            if (navigationStatus.getNavigationStateNotification() == NavigationStatus.NOTIFICATION_NAV_SESSION_ENDED && navigationData.isNavigationStarted()) {
                //Log the end of the navigation session
                String status = (NavigationManager.getInstance().getNavigationData().getNavigationState() == NavigationData.NAVIGATION_STATE_ARRIVED) ?
                        LogShedEventsConstants.DESTINATION_ARRIVAL : LogShedEventsConstants.NAVIGATION_STOPPED;
                LogShedLogger.logNavigationEndEvent(status);
            }

            //Update internal status only
            navigationRouteFullGuidanceEnded = false;
            navigationRouteFullGuidanceStarted = false;
            //Clear navigation data
            navigationData.clearDataUsedForNavigationSession();
            // The state is set after the session data is cleared, so it is the state left in place
            // once the session ends.
            navigationData.setNavigationState(NavigationData.NAVIGATION_STATE_ENDED);
        }
    }

    /**
     * To be called when the destination is arrived and the navigation software should set it's status accordingly.
     * The navigation is stopped if the simulation mode is enabled.
     */
    public static void updateNavigationDataAtDestinationArrival() {
        //Reset travel estimation from destination for NavigationData
        resetDestinationTravelEstimation();
        //Update the NavigationData with ended at destination state
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        if (navigationData != null) {
            //Set the status
            navigationData.setNavigationState(NavigationData.NAVIGATION_STATE_ARRIVED);
            //Stop the navigation when running in simulation mode
            NavigationSettings navigationSettings = NavigationManager.getInstance().getNavigationSettings();
            // Arrival state 3 is set before the stop, so the stop runs with the arrival state
            // already in place.
            if (navigationSettings.isSimulationMode()) {
                NavigationManager.getInstance().stopNavigation();
            }
        }
    }

    /**
     * Reset the travel estimation from destination instance.
     */
    private static void resetDestinationTravelEstimation() {
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        if (navigationData != null) {
            navigationData.getDestination().setTimeInSeconds(0);
            navigationData.getDestination().setDistance(0);
            navigationData.getDestinationTravelEstimation().setDistance(0);
            navigationData.getDestinationTravelEstimation().setTimeInSeconds(0);
            navigationData.getDestinationTravelEstimation().setArriveTimeInMinutes(0);
        }
    }

    /**
     * Reset the travel estimation of the waypoint at the given index.
     * @param waypointIndex to be reset with 0 time and distance
     */
    public static void resetWaypointTravelEstimation(int waypointIndex) {
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        if (navigationData != null) {
            List<WayPoint> wayPoints = navigationData.getWayPoints();
            // An index at or beyond the waypoint count is ignored, as is a null list.
            if (wayPoints != null && wayPoints.size() > waypointIndex) {
                NavigationManager.getInstance().getNavigationData().getWayPoints().get(waypointIndex).setDistance(0);
                NavigationManager.getInstance().getNavigationData().getWayPoints().get(waypointIndex).setTimeInSeconds(0);
            }
        }
    }
}
