package com.fenvovel.sdk.navigation.listener;

import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.DynamicRerouteInfo;
import com.fenvovel.sdk.navigation.model.Status;

/**
 * NavigationRouteListener uses to update the latest navigation route; reroute; or dynamic reroute during the
 * current navigation.
 */
public interface NavigationRouteListener {

    /**
     * onNewNavigationRoute uses to update the new navigation route during the current navigation.
     *
     * @param status         the status info of navigation
     * @param displayRouteInfo the new navigation route
     */
    void onNewNavigationRoute(Status status, DisplayRouteInfo displayRouteInfo);

    /**
     * onNavigationReroute uses to update the reroute information during the current navigation.
     *
     * @param status           the status info of navigation
     * @param displayRouteInfo the reroute information
     */
    void onNavigationReroute(Status status, DisplayRouteInfo displayRouteInfo);

    /**
     * onNavigationDynamicReroute uses to update the dynamic reroute information during the current navigation.
     *
     * @param status             the status info of navigation
     * @param dynamicRerouteInfo the dynamic reroute information
     */
    void onNavigationDynamicReroute(Status status, DynamicRerouteInfo dynamicRerouteInfo);
}
