package com.fenvovel.sdk.navigation.listener;

import com.fenvovel.sdk.navigation.model.LocationArrivalInfo;
import com.fenvovel.sdk.navigation.model.NavigationStatus;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.WhereAmIInfo;

/**
 * NavigationStatusListener use to provide the status changes of navigation
 */
public interface NavigationStatusListener {
    /**
     * onUpdateNavigationStatus will be triggered after location updating, provide navigation status.
     *
     * @param status           the current status of navigation
     * @param navigationStatus the newest navigation status
     */
    void onUpdateNavigationStatus(Status status, NavigationStatus navigationStatus);

    /**
     * onWaypointReached will be triggered when pass through a waypoint
     *
     * @param index the index of waypoints list which user passed through, start from 0
     */
    void onWaypointReached(int index);

    /**
     * onWaypointLeft will be triggered when leave a waypoint
     *
     * @param index the index of waypoints list which user left, start from 0
     */
    void onWaypointLeft(int index);

    /**
     * onDestinationReached will be triggered when reaching the destination
     *
     * @param locationArrivalInfo arrival information
     */
    void onDestinationReached(LocationArrivalInfo locationArrivalInfo);

    /**
     * onWhereAmIInfoUpdated will be triggered after location updating, Tells where you are.
     *
     * @param status       the current status of navigation
     * @param whereAmIInfo information of current location
     */
    void onWhereAmIInfoUpdated(Status status, WhereAmIInfo whereAmIInfo);

    /**
     * onNavigationStopped provides the status of stop navigation operation.
     *
     * @param status           the status info of navigation
     * @param navigationStatus the latest navigation status
     */
    void onNavigationStopped(Status status, NavigationStatus navigationStatus);
}
