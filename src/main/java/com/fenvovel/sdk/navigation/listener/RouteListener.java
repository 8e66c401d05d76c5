package com.fenvovel.sdk.navigation.listener;

import com.fenvovel.sdk.navigation.model.RouteError;
import com.fenvovel.sdk.navigation.model.RouteInfo;

import java.util.List;

/**
 * RouteListener uses to get the calculated route result
 */
public interface RouteListener {
    /**
     * onRouteCalculationCompleted uses to callback route result
     *
     * @param routeInfos    contains route results
     * @param correlationId the unique id of this route request
     */
    void onRouteCalculationCompleted(List<RouteInfo> routeInfos, String correlationId);

    /**
     * onRouteCalculationFailed uses to callback route result when it failed
     *
     * @param error         contains route error
     * @param correlationId the unique id of this route request
     */
    void onRouteCalculationFailed(RouteError error, String correlationId);
}
