package com.fenvovel.sdk.navigation.listener;

import com.fenvovel.sdk.navigation.model.GenericAlert;
import com.fenvovel.sdk.navigation.model.TrafficIncident;

import java.util.List;

/**
 * AlertListener uses to provide alert notifications during the current navigation.
 * It includes traffic alert: {@link com.fenvovel.sdk.navigation.model.TrafficIncident} and
 * zone alert: {@link com.fenvovel.sdk.navigation.model.GenericAlert}.
 */
public interface AlertListener {

    /**
     * onIncidentAlerts uses to provide traffic incident alerts along the current navigation route
     *
     * @param trafficIncidentList the traffic incident alert list
     */
    void onIncidentAlerts(List<TrafficIncident> trafficIncidentList);

    /**
     * onGenericAlerts uses to provide zone alert along the current navigation route
     *
     * @param alerts alert list
     */
    void onGenericAlerts(List<GenericAlert> alerts);

}
