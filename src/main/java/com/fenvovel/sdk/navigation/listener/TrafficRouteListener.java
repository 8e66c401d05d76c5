package com.fenvovel.sdk.navigation.listener;

import com.fenvovel.sdk.navigation.model.TrafficRouteInfo;

/**
 * TrafficRouteListener uses to provide information about traffic enroute during the current navigation.
 */
public interface TrafficRouteListener {
    /**
     * onTrafficAlongRoute uses to callback information like traffic when on calculate route
     *
     * @param routeTrafficInfo the traffic info of calculated route
     */
    void onTrafficAlongRoute(TrafficRouteInfo routeTrafficInfo);
}
