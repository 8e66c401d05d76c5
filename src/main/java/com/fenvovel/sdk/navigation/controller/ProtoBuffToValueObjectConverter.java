/*
 * Translates between the navigation service's protobuf messages and the SDK's own value objects,
 * in both directions. Outbound helpers turn RouteSettings, RouteOption, WayPoint and Address into
 * route requests, update requests and entities. Inbound helpers turn route, guidance, traffic,
 * alert, arrival and map-matching messages into model objects, and many of them call smaller
 * converters such as convertEdgeId, convertSpeedLimit, convertLatLon and decodePolyline. Many
 * inbound converters copy an optional field only when its has-check passes, so absent fields keep
 * the model's defaults. convertNavigationStatusInfo differs: instead of only building a new
 * object, it writes into the NavigationData held by the NavigationManager singleton, so each call
 * changes that shared state in place.
 */
package com.fenvovel.sdk.navigation.controller;

import android.location.Location;
import android.os.Bundle;

import com.fenvovel.entity.proto.Entity;
import com.fenvovel.entity.proto.EntityType;
import com.fenvovel.map.proto.v4.DirectionsProtoc;
import com.fenvovel.proto.auto_sdk.AutoSdkCommon;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;
import com.fenvovel.proto.common.LatLon;
import com.fenvovel.proto.common.Street;
import com.fenvovel.sdk.location.MapMatchingPosition;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.SdkInitialization;
import com.fenvovel.sdk.navigation.model.AdditionalInfo;
import com.fenvovel.sdk.navigation.model.Address;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.DriveSide;
import com.fenvovel.sdk.navigation.model.DynamicRerouteInfo;
import com.fenvovel.sdk.navigation.model.Edge;
import com.fenvovel.sdk.navigation.model.EdgeIdInfo;
import com.fenvovel.sdk.navigation.model.ExitLabelInfo;
import com.fenvovel.sdk.navigation.model.GenericAlert;
import com.fenvovel.sdk.navigation.model.HighwayExitInfo;
import com.fenvovel.sdk.navigation.model.HighwayShieldInfo;
import com.fenvovel.sdk.navigation.model.InterSectionViewData;
import com.fenvovel.sdk.navigation.model.JunctionViewData;
import com.fenvovel.sdk.navigation.model.JunctionViewInfo;
import com.fenvovel.sdk.navigation.model.LaneInfo;
import com.fenvovel.sdk.navigation.model.LocationArrivalInfo;
import com.fenvovel.sdk.navigation.model.ManeuverInfo;
import com.fenvovel.sdk.navigation.model.NavigationData;
import com.fenvovel.sdk.navigation.model.NavigationStatus;
import com.fenvovel.sdk.navigation.model.OnRouteEdgeInfo;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.RawRoadSubType;
import com.fenvovel.sdk.navigation.model.RawRoadType;
import com.fenvovel.sdk.navigation.model.RoadType;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.RouteOption;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.navigation.model.RouteStyle;
import com.fenvovel.sdk.navigation.model.Segment;
import com.fenvovel.sdk.navigation.model.SpeedLimit;
import com.fenvovel.sdk.navigation.model.Status;
import com.fenvovel.sdk.navigation.model.TimeZoneInfo;
import com.fenvovel.sdk.navigation.model.TrafficEdge;
import com.fenvovel.sdk.navigation.model.TrafficFlow;
import com.fenvovel.sdk.navigation.model.TrafficIncident;
import com.fenvovel.sdk.navigation.model.TrafficRouteInfo;
import com.fenvovel.sdk.navigation.model.TrafficSegment;
import com.fenvovel.sdk.navigation.model.TravelEstimation;
import com.fenvovel.sdk.navigation.model.TravellingEdgeInfo;
import com.fenvovel.sdk.navigation.model.TurnType;
import com.fenvovel.sdk.navigation.model.VoiceGuidance;
import com.fenvovel.sdk.navigation.model.WayPoint;
import com.fenvovel.sdk.navigation.model.WhereAmIInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private holder of static conversion methods with no fields, so no call depends on an
 * earlier one except through the shared NavigationData that some methods read or write.
 */
class ProtoBuffToValueObjectConverter {

    /**
     * Builds a WhereAmIInfo from an intersection street update. Each optional scalar is copied
     * only when present, so an absent city or street name leaves the model's default rather than
     * an empty string.
     */
    static WhereAmIInfo convertIntersectionStreetUpdate(AutoSdkServiceNavigation.IntersectionStreetUpdate intersectionStreetUpdate) {
        WhereAmIInfo whereAmIInfo = new WhereAmIInfo();
        if(intersectionStreetUpdate.hasEdgeId()){
            whereAmIInfo.setEdgeIdInfo(ProtoBuffToValueObjectConverter.convertEdgeId(intersectionStreetUpdate.getEdgeId()));
        }
        if(intersectionStreetUpdate.hasCurStreetName()){
            whereAmIInfo.setCurrentStreetName(intersectionStreetUpdate.getCurStreetName());
        }
        if(intersectionStreetUpdate.hasCurSubCity()){
            whereAmIInfo.setCurrentSubCity(intersectionStreetUpdate.getCurSubCity());
        }
        if(intersectionStreetUpdate.hasCurCity()){
            whereAmIInfo.setCurrentCity(intersectionStreetUpdate.getCurCity());
        }
        if(intersectionStreetUpdate.hasCurState()){
            whereAmIInfo.setCurrentState(intersectionStreetUpdate.getCurState());
        }
        if(intersectionStreetUpdate.hasCurCountry()){
            whereAmIInfo.setCurrentCountry(intersectionStreetUpdate.getCurCountry());
        }
        // Raw road type and subtype are mapped by protobuf enum number through the SDK enums'
        // valueOf, so the two enum sets must use matching numbers.
        if(intersectionStreetUpdate.hasCurRawRoadType()){
            whereAmIInfo.setCurrentRawRoadType(RawRoadType.valueOf(intersectionStreetUpdate.getCurRawRoadType().getNumber()));
        }
        if(intersectionStreetUpdate.hasCurRawRoadSubType()){
            whereAmIInfo.setCurrentRawRoadSubType(RawRoadSubType.valueOf(intersectionStreetUpdate.getCurRawRoadSubType().getNumber()));
        }
        if(intersectionStreetUpdate.hasForwardIntersectionDistance()){
            whereAmIInfo.setNextIntersectionDistance(intersectionStreetUpdate.getForwardIntersectionDistance());
        }
        // Repeated fields have no presence check: both street name lists are always set, as empty
        // lists when the update carries no names.
        whereAmIInfo.setNextStreetsName(intersectionStreetUpdate.getForwardStreetNameList());
        whereAmIInfo.setPreviousStreetsName(intersectionStreetUpdate.getPrevStreetNameList());
        return whereAmIInfo;
    }

    /**
     * Combines the service's initialization data with the SDK version reported by
     * InitialiseManager.
     */
    static SdkInitialization convertSdkInitialization(AutoSdkServiceNavigation.SdkEventServiceInitialization serviceInitialization, Status eventStatus){
        SdkInitialization sdkInitialization = new SdkInitialization();
        sdkInitialization.setDataVersion(serviceInitialization.getDataVersion());
        // The native library version is joined as major.minor, e.g. major 4 and minor 12 give
        // "4.12".
        sdkInitialization.setCPPLibVersion(serviceInitialization.getSdkMajorVersion()+"."+serviceInitialization.getSdkMinorVersion());
        sdkInitialization.setRegion(serviceInitialization.getRegion());
        sdkInitialization.setSdkVersion(InitialiseManager.getInstance().getSdkVersion());
        // Failed is the starting value, so any Status other than Successful, including values the
        // switch does not list, yields Failed.
        SdkInitialization.InitStatus status = SdkInitialization.InitStatus.Failed;
        switch (eventStatus){
            case Successful:
                status = SdkInitialization.InitStatus.Successful;
                break;
            case ServiceInitializationFailed:
                status = SdkInitialization.InitStatus.Failed;
                break;
        }
        sdkInitialization.setInitStatus(status);
        return sdkInitialization;
    }

    /**
     * Builds a route request to the destination with an optional origin, the route count limit and
     * the style; from the route option only the preferred edge ids are used, not the avoid flags
     * that convertRouteOptionModelToProtoRouteOption copies.
     */
    static DirectionsProtoc.RouteRequest convertRouteSettings(RouteSettings routeSettings, WayPoint startLocation){
        DirectionsProtoc.RouteRequest.Builder navKitRouteRequest = DirectionsProtoc.RouteRequest.newBuilder();
        // The destination and its coordinates are read with no null checks, so routeSettings must
        // carry both. buildPartial skips protobuf's required-field check for this small message.
        LatLon latLonDest = LatLon.newBuilder().setLon(routeSettings.getDestination().getCoordinates().getLongitude()).setLat(routeSettings.getDestination().getCoordinates().getLatitude()).buildPartial();
        DirectionsProtoc.Location locationDest = DirectionsProtoc.Location.newBuilder().setLatLon(latLonDest).buildPartial();
        navKitRouteRequest.setDestination(locationDest);
        // Eco mode and the data set name are fixed constants for every request built here,
        // whatever the settings say.
        navKitRouteRequest.setEcoMode(DirectionsProtoc.EcoMode.LOW_ECO_MODE);

        navKitRouteRequest.setDataSet("HERE");
        navKitRouteRequest.setMaxRouteNumber(routeSettings.getMaxRouteCount());
        // With no start location the request carries no origin field at all.
        if(startLocation != null) {
            LatLon latLonOrigin = LatLon.newBuilder().setLon(startLocation.getCoordinates().getLongitude()).setLat(startLocation.getCoordinates().getLatitude()).buildPartial();
            DirectionsProtoc.Location location = DirectionsProtoc.Location.newBuilder().setLatLon(latLonOrigin).buildPartial();
            navKitRouteRequest.setOrigin(location);
        }

        DirectionsProtoc.RouteOption.Builder navkitOptionBuilder = DirectionsProtoc.RouteOption.newBuilder();
        List<String> preferredEdgeIds = new ArrayList<>();
        // The option is attached only when a route option exists; an option with no preferred edge
        // ids is still attached, just with an empty id list.
        if(routeSettings.getRouteOption()!=null) {

            for (EdgeIdInfo tempEdgeIdInfo : routeSettings.getRouteOption().getPreferredEdgeIds()) {
                // Edge ids are sent in the string form produced by EdgeIdInfo.toString().
                preferredEdgeIds.add(tempEdgeIdInfo.toString());
            }

            navkitOptionBuilder.addAllPreferredEdgeId(preferredEdgeIds);
            navKitRouteRequest.setOption(navkitOptionBuilder);
            }
        // Style is mapped by numeric value, so RouteStyle.value() must match a
        // DirectionsProtoc.RouteStyle number; valueOf returns null for an unknown number and
        // setStyle then throws.
        DirectionsProtoc.RouteStyle routeStyle = DirectionsProtoc.RouteStyle.valueOf(routeSettings.getRouteStyle().value());
        navKitRouteRequest.setStyle(routeStyle);

        return navKitRouteRequest.build();
    }

    /**
     * Copies each address field present in the proto into a new Address; absent fields stay unset
     * rather than becoming empty strings.
     */
    static Address convertProtoAddress(com.fenvovel.proto.common.Address address){
        Address createdAddress = new Address();
        if(address.hasCity()) {
            createdAddress.setCity(address.getCity());
        }
        if(address.hasCounty()) {
            createdAddress.setCounty(address.getCounty());
        }
        if(address.hasCrossStreet()) {
            // Street and cross street are nested Street messages, and only their formatted name is
            // kept, so a street without a formatted name leaves the field unset.
            Street street = address.getCrossStreet();
            if(street.hasFormattedName()) {
                createdAddress.setCrossStreet(street.getFormattedName());
            }
        }
        if(address.hasFormattedAddress()) {
            createdAddress.setFormattedAddress(address.getFormattedAddress());
        }
        if(address.hasHouseNumber()) {
            createdAddress.setHouseNumber(address.getHouseNumber());
        }
        if(address.hasLocality()) {
            createdAddress.setLocality(address.getLocality());
        }
        if(address.hasPostalCode()) {
            createdAddress.setPostalCode(address.getPostalCode());
        }
        if(address.hasState()) {
            createdAddress.setState(address.getState());
        }
        if(address.hasStreet()) {
            Street navKitStreet = address.getStreet();
            if(navKitStreet.hasFormattedName()) {
                createdAddress.setStreet(address.getStreet().getFormattedName());
            }
        }
        if(address.hasSubLocality()) {
            createdAddress.setSubLocality(address.getSubLocality());
        }
        if(address.hasSuite()) {
            createdAddress.setSuite(address.getSuite());
        }
        if(address.hasSubStreet()) {
            createdAddress.setSubStreet(address.getSubStreet());
        }
       return createdAddress;
    }

   /**
    * Reverse of convertProtoAddress over the same twelve fields: each non-null field is set, and
    * null fields are left unset in the proto.
    */
   static com.fenvovel.proto.common.Address convertAddress(Address address){
        com.fenvovel.proto.common.Address.Builder protoAddress = com.fenvovel.proto.common.Address.newBuilder();
        if(address.getHouseNumber() != null) {
            protoAddress.setHouseNumber(address.getHouseNumber());
        }
        if(address.getStreet() != null) {
            // Street and cross street are wrapped in Street messages that carry only the formatted
            // name.
            Street.Builder street = Street.newBuilder();
            street.setFormattedName(address.getStreet());
            protoAddress.setStreet(street.build());
        }

        if(address.getCrossStreet() != null) {
            Street.Builder crossStreet = Street.newBuilder();
            crossStreet.setFormattedName(address.getCrossStreet());
            protoAddress.setCrossStreet(crossStreet.build());
        }
        if(address.getSuite() != null) {
            protoAddress.setSuite(address.getSuite());
        }
        if(address.getSubStreet() != null) {
            protoAddress.setSubStreet(address.getSubStreet());
        }

       if(address.getSubLocality() != null) {
            protoAddress.setSubLocality(address.getSubLocality());
        }

        if(address.getCity() != null) {
            protoAddress.setCity(address.getCity());
        }
        if(address.getFormattedAddress() != null) {
            protoAddress.setFormattedAddress(address.getFormattedAddress());
        }
       if(address.getLocality() != null) {
           protoAddress.setLocality(address.getLocality());
       }

       if(address.getPostalCode() != null) {
           protoAddress.setPostalCode(address.getPostalCode());
       }
        if(address.getState() != null) {
            protoAddress.setState(address.getState());
        }

        if(address.getCounty() != null) {
            protoAddress.setCounty(address.getCounty());
        }
        return protoAddress.build();

    }

    /**
     * Converts one computed route into a RouteInfo. The route style is set to fastest for every
     * route, whatever the message says.
     */
    static RouteInfo convertProtoRouteToRouteInfoObject(DirectionsProtoc.Route navKitRouteInfo, int index){
        RouteInfo routeInfo = new RouteInfo();
        routeInfo.setRouteStyle(RouteStyle.ROUTE_STYLE_FASTEST);
        if(navKitRouteInfo.getRouteInfo() != null) {
            routeInfo.setEstimatedOnly(navKitRouteInfo.getRouteInfo().getEstimateOnly());
            // Overview points arrive as a flat list of scaled integer pairs; convertLatLon turns
            // them into coordinates.
            if (navKitRouteInfo.getRouteInfo().getOverviewPointsList().size()>0){
                routeInfo.setOverviewPointsList(convertLatLon(navKitRouteInfo.getRouteInfo().getOverviewPointsList()));
            }else {
                // No overview points: build them from the edges' encoded polylines
                ArrayList<com.fenvovel.foundation.vo.LatLon> overviewPoints = new ArrayList<>();
                // Polylines are decoded segment by segment and edge by edge in message order, and
                // all their points are appended to one list.
                for (DirectionsProtoc.GuidanceSegment segment : navKitRouteInfo.getSegmentList()) {
                    for (DirectionsProtoc.Edge edge : segment.getEdgeList()) {
                        overviewPoints.addAll(decodePolyline(edge.getEncodedPolyline()));
                    }
                }
                routeInfo.setOverviewPointsList(overviewPoints);
            }

            routeInfo.setSummary(navKitRouteInfo.getRouteInfo().getSummary());
            // The caller's index becomes the route id as a string, e.g. index 2 gives "2", and the
            // whole route message is serialized as the raw route data.
            routeInfo.setRouteId(Integer.toString(index));
            routeInfo.setRawRouteData(navKitRouteInfo.toByteArray());
            // Delay, distance and time are set only when present, so absent values keep
            // RouteInfo's defaults.
            if (navKitRouteInfo.getRouteInfo().hasTrafficDelayInSecond()) {
                routeInfo.setTrafficDelayInSeconds(navKitRouteInfo.getRouteInfo().getTrafficDelayInSecond());
            }
            if (navKitRouteInfo.getRouteInfo().hasTravelDistInMeter()) {
                routeInfo.setTravelDistanceInMeters(navKitRouteInfo.getRouteInfo().getTravelDistInMeter());
            }
            if (navKitRouteInfo.getRouteInfo().hasTravelTimeInSecond()) {
                routeInfo.setTravelTimeInSeconds(navKitRouteInfo.getRouteInfo().getTravelTimeInSecond());
            }
            // Warnings are stored as their enum numbers, appended to the list RouteInfo already
            // holds.
            if (navKitRouteInfo.getRouteInfo().getWarningCount() > 0) {
                for (DirectionsProtoc.Warning warning : navKitRouteInfo.getRouteInfo().getWarningList()) {
                    routeInfo.getWarningsList().add(warning.getNumber());
                }
            }
        }
        return routeInfo;
    }


   /**
    * Builds a MapMatchingPosition from map-matching feedback. Each of the three locations is
    * converted only when its message is present.
    */
   public static MapMatchingPosition convertMapMatchingFeedback(AutoSdkServiceNavigation.MapMatchingFeedback feedback){

        MapMatchingPosition position = new MapMatchingPosition();
        position.setConfidence(feedback.getMapMacthingConfidence());
        position.setDistanceFromPreDiverge(feedback.getDistanceFromPreDiverge());
        // Tunnel, off-road and active-route flags are integers where only 1 means true, so 0, 2 or
        // -1 all give false.
        position.setInTunnel(feedback.getInTunnel() == 1);
        position.setLanes(feedback.getLanes());
        position.setOffRoad(feedback.getOffRoad() == 1);
        position.setOnActiveRoute(feedback.getActiveRoute() == 1);
        position.setProbability(feedback.getMapMacthingProbability());

        if (feedback.hasMatchedLocationInfo()){
            Location matchedLocation = convertVehicleLocationInfo(feedback.getMatchedLocationInfo());
            position.setMatchedLocation(matchedLocation);
        }

        if (feedback.hasRawLocationInfo()){
            Location rawLocation = convertVehicleLocationInfo(feedback.getRawLocationInfo());
            // Only the raw location gets the UTC time and a "timestamp" extra, which is the
            // DrTimeStamp value divided by ten with integer division, e.g. 12345678 becomes
            // 1234567.
            rawLocation.setTime(feedback.getUtcTime());

            Bundle extras = new Bundle();
            extras.putLong("timestamp", feedback.getDrTimeStamp()/10);
            rawLocation.setExtras(extras);

            position.setRawLocation(rawLocation);
        }

        if (feedback.hasVehicleLocationInfo()){
            Location vehicleLocation = convertVehicleLocationInfo(feedback.getVehicleLocationInfo());
            position.setVehicleLocation(vehicleLocation);
        }
        return position;
    }

    /**
     * Updates the shared navigation data from the status info and returns the session mode and status.
     */
    public static NavigationStatus convertNavigationStatusInfo(AutoSdkServiceNavigation.NavigationStatusInfo status){
        // NavigationData is the shared instance owned by NavigationManager and is changed in
        // place, so callers read the new values through the manager, not the return value.
        // Segment, edge and point indexes are written for every status, before any session check.
        NavigationData navigationData = NavigationManager.getInstance().getNavigationData();
        navigationData.setCurrentSegment(status.getCurrentSegment());
        navigationData.setCurrentEdgeIndex(status.getCurrentEdgeIndex());
        navigationData.setCurrentPointIndex(status.getCurrentPointIndex());

        // Session mode number 0, or a navigation that has not started, skips the matched location,
        // ETA and waypoint updates; everything after this block runs for every status.
        if(status.getSessionMode().getNumber() != 0){
            if(navigationData.isNavigationStarted()){

                // The matched location is replaced only when the status carries one, so an earlier
                // match stays otherwise.
                if(status.hasMatchedLocationInfo()) {
                    Location mmLocation = convertVehicleLocationInfo(status.getMatchedLocationInfo());
                    navigationData.setMatchedLocation(mmLocation);
                }

                List<AutoSdkServiceNavigation.TravelEstimation> sdkTravelEstimations = status.getEtaInfoList();

                if(sdkTravelEstimations != null  && sdkTravelEstimations.size()>0){
                    // The last ETA entry is taken as the estimate to the destination, and it is
                    // written only while the navigation state is below ARRIVED, so the
                    // destination's distance and time stop changing once arrival is reached. The
                    // destination waypoint must be set.
                    AutoSdkServiceNavigation.TravelEstimation est = sdkTravelEstimations.get(sdkTravelEstimations.size()-1);
                    if(est != null && NavigationManager.getInstance().getNavigationData().getNavigationState() < NavigationData.NAVIGATION_STATE_ARRIVED) {
                        TravelEstimation destinationEstimation = convertTravelEstimation(est);
                        if (destinationEstimation != null) {
                            navigationData.setDestinationTravelEstimation(destinationEstimation);
                            WayPoint destination = navigationData.getDestination();
                            destination.setDistance(destinationEstimation.getDistance());
                            destination.setTimeInSeconds(destinationEstimation.getTimeInSeconds());
                        }
                    }
                }

                // ETA entries are matched to waypoints starting at the forward waypoint index:
                // entry i goes to waypoint newWayPointIndex + i. With forward index 2, three
                // entries and four waypoints, entries 0 and 1 update waypoints 2 and 3, and entry
                // 2 is skipped because index 4 is out of range.
                int oldWayPointIndex = navigationData.getNextWayPointIndex();
                int newWayPointIndex=status.getForwardWaypointIndex();

                List<WayPoint> wayPoints = navigationData.getWayPoints();
                if(wayPoints!=null && sdkTravelEstimations!=null){
                    for(int i=0;i<sdkTravelEstimations.size();i++){
                        AutoSdkServiceNavigation.TravelEstimation est = sdkTravelEstimations.get(i);
                        TravelEstimation travelEstimation = convertTravelEstimation(est);
                        // A negative forward index skips every entry, and null waypoints in the
                        // list are passed over.
                        if(travelEstimation!=null && newWayPointIndex>=0 && newWayPointIndex+i<wayPoints.size()){
                            WayPoint wayPoint = wayPoints.get(newWayPointIndex+i);
                            if(wayPoint!=null) {
                                wayPoint.setDistance(travelEstimation.getDistance());
                                wayPoint.setTimeInSeconds(travelEstimation.getTimeInSeconds());
                            }
                        }
                    }
                }

                // The changed flag is rewritten on every status of a started session, so it is
                // true only for the status where the forward index moves: indexes 1 then 2 give
                // true, and a repeated 2 resets it to false.
                if (oldWayPointIndex != newWayPointIndex) {
                    navigationData.setNextWayPointIndex(newWayPointIndex);
                    navigationData.setCurrentWayPointChanged(true);
                }
                else{
                    navigationData.setCurrentWayPointChanged(false);
                }
            }
        }

        // From here fields are written for every status. Fields guarded by a has-check keep their
        // previous value when the status omits them, while unguarded ones such as distance to turn
        // and the street names are overwritten with protobuf defaults.
        navigationData.setFullGuidance(status.getFullGuidance() == 1);
        navigationData.setSmallRoundabout(status.getSmallRoundabout() == 1) ;
        navigationData.setDistanceToTurn(status.getDistanceToTurn());
        navigationData.setTravelledDistance(status.getTraveledDistance());
        navigationData.setTravelledTime(status.getTraveledTime());

        // Travelling edge, turn type, maneuvers, road type, drive side and speed limit follow the
        // has-check rule, so each keeps the last value received until a status carries a new one.
        if(status.hasTravellingEdgeInfo()) {
            navigationData.setTravellingEdgeInfo(convertTravellingEdgeInfo(status.getTravellingEdgeInfo()));
        }

        if(status.hasTurnType()){
            navigationData.setTurnType(TurnType.valueOf(status.getTurnType().getNumber()));
        }

        // Lane guidance is replaced as a whole when present and cleared in place when absent, so
        // lanes from an earlier status do not carry over.
        if(status.getLaneInfoCount()>0){
            List<LaneInfo> tempLaneInfos = new ArrayList<>();
            for (DirectionsProtoc.LaneInfo nativeLaneInfo : status.getLaneInfoList()) {
                tempLaneInfos.add(convertLaneInfo(nativeLaneInfo));
            }
            navigationData.setLaneInfos(tempLaneInfos);
        }
        else{
            navigationData.getLaneInfos().clear();
        }

        if(status.hasCurrentManeuverInfo()){
            navigationData.setCurrentManeuverInfo(convertManeuverInfo(status.getCurrentManeuverInfo()));
        }

        if(status.hasNextManeuverInfo()){
            navigationData.setNextManeuverInfo(convertManeuverInfo(status.getNextManeuverInfo()));
        }

        if(status.hasRoadType()){
            navigationData.setRoadType(RoadType.valueOf(status.getRoadType().getNumber()));
        }

        if(status.hasDriveSide()){
            navigationData.setDriveSide(DriveSide.valueOf(status.getDriveSide().getNumber()));
        }
        if(status.hasCurSpeedLimit()){
            navigationData.setSpeedLimit(convertSpeedLimit(status.getCurSpeedLimit()));
        }

        // These string fields are set on every call; an omitted street or city becomes the
        // protobuf default empty string.
        navigationData.setCurrentStreetName(status.getCurStreetName());
        navigationData.setHighwayExitLabel(status.getExitLabel());
        navigationData.setCurrentSubCity(status.getCurSubCity());
        navigationData.setCurrentCityName(status.getCurCity());
        navigationData.setCurrentStateName(status.getCurState());
        navigationData.setCurrentCountry(status.getCurCountry());
        if(status.hasCurHighwayShield()){
            navigationData.setCurrentHighwayShield(convertHighwayShieldInfo(status.getCurHighwayShield()));
        }
        if(status.hasNextHighwayShield()){
            navigationData.setNextHighwayShieldInfo(convertHighwayShieldInfo(status.getNextHighwayShield()));
        }
        navigationData.setNextStreetName(status.getNextStreetName());
        // Each status replaces the signposts of the previous one.
        navigationData.getNextSignposts().clear();
        if(status.getNextSignpostCount()>0){
            navigationData.getNextSignposts().addAll(status.getNextSignpostList());
        }

        // Additional info, the forward highway exit and the raw road type and subtype follow the
        // has-check rule, keeping earlier values when absent.
        if(status.hasAdiInfo()){
            navigationData.setAdiInfo(convertAdditionalInfo(status.getAdiInfo()));
        }
        if(status.hasForwardHighwayExit()){
            navigationData.setNextHighwayExitInfo(convertHighwayExitInfo(status.getForwardHighwayExit()));
        }
        if(status.hasRawRoadType()){
            navigationData.setRawRoadType(RawRoadType.valueOf(status.getRawRoadType().getNumber()));
        }
        if(status.hasRawRoadSubType()){
            navigationData.setRawRoadSubType(RawRoadSubType.valueOf(status.getRawRoadSubType().getNumber()));
        }
        // The returned status carries only the session mode and status, each narrowed to a byte,
        // so a number above 127 would wrap, e.g. 200 becomes -56.
        NavigationStatus sdkStatus = new NavigationStatus();
        sdkStatus.setNavigationSessionMode((byte)status.getSessionMode().getNumber());
        sdkStatus.setNavigationStatus((byte)status.getStatus().getNumber());
        return sdkStatus;
    }

    /**
     * Copies the TTS strings as given; prompt type and category are stored as byte-narrowed enum
     * numbers, only when present.
     */
    public static VoiceGuidance convertAudioGuidance(AutoSdkServiceNavigation.AudioGuidance audioGuidance){
        VoiceGuidance voiceGuidance = new VoiceGuidance();
        voiceGuidance.setGuidanceTexts(audioGuidance.getTtsStringList());
        if(audioGuidance.hasPromptType()){
            voiceGuidance.setPromptType((byte)audioGuidance.getPromptType().getNumber());
        }
        if(audioGuidance.hasPromptCategory()){
            voiceGuidance.setPromptCategory((byte)audioGuidance.getPromptCategory().getNumber());
        }

        return voiceGuidance;
    }

    /**
     * Enum fields are stored as their numbers, and the turn type number is stored as the location
     * position. Absent fields keep LocationArrivalInfo's defaults.
     */
    public static LocationArrivalInfo convertLocationArrival(AutoSdkServiceNavigation.LocationArrival locationArrival){
        LocationArrivalInfo locationArrivalInfo = new LocationArrivalInfo();
        if(locationArrival.hasLocationType()){
            locationArrivalInfo.setLocationType(locationArrival.getLocationType().getNumber());
        }
        if(locationArrival.hasTurnType()){
            locationArrivalInfo.setLocationPosition(locationArrival.getTurnType().getNumber());
        }
        if(locationArrival.hasWayPointIndex()){
            locationArrivalInfo.setWayPointIndex(locationArrival.getWayPointIndex());
        }
        if(locationArrival.hasLeave()){
            locationArrivalInfo.setLeaveLocation(locationArrival.getLeave());
        }

        return locationArrivalInfo;
    }

    /**
     * Builds an Android Location with an empty provider name; a null input yields a Location with
     * no coordinates set. Speed is narrowed to float.
     */
    private static Location convertVehicleLocationInfo(AutoSdkServiceNavigation.VehicleLocationInfo vehicleLocationInfo){
        Location location = new Location("");
        if (vehicleLocationInfo != null){
            location.setLatitude(vehicleLocationInfo.getLatitude());
            location.setLongitude(vehicleLocationInfo.getLongitude());
            location.setSpeed((float)vehicleLocationInfo.getSpeed());

            // Negative headings are reported as bearing 0
            double bearing = vehicleLocationInfo.getHeading();
            // Non-negative headings get 360 added and then removed when the sum exceeds 360, so a
            // heading of 90 becomes 450 and then 90 again.
            if (bearing < 0){
                location.setBearing(0);
            }else{
                bearing+=360;
                if (bearing >360){
                    bearing-=360;
                }
                location.setBearing((float)bearing);
            }
            location.setAltitude(vehicleLocationInfo.getAltitude());
        }
        return location;
    }

    /**
     * Copies the edge id and the speed and distance values; a null source gives an empty
     * TravellingEdgeInfo rather than null.
     */
    private static TravellingEdgeInfo convertTravellingEdgeInfo(AutoSdkServiceNavigation.TravellingEdgeInfo travellingEdgeInfoSrc){
        TravellingEdgeInfo travellingEdgeInfo = new TravellingEdgeInfo();
        if(travellingEdgeInfoSrc != null){
            travellingEdgeInfo.setEdgeIdInfo(convertEdgeId(travellingEdgeInfoSrc.getEdgeId()));
            travellingEdgeInfo.setAssumedSpeed(travellingEdgeInfoSrc.getAssumeSpeed());
            travellingEdgeInfo.setInstanceSpeed(travellingEdgeInfoSrc.getInstanceSpeed());
            travellingEdgeInfo.setTrafficSpeed(travellingEdgeInfoSrc.getTrafficSpeed());
            travellingEdgeInfo.setTravelledDistance(travellingEdgeInfoSrc.getTravelDistance());

        }
        return travellingEdgeInfo;
    }

    /**
     * Fills the id from the nested NgxEdgeid when present, with its direction narrowed to a byte,
     * plus the source number; a null or empty source gives an EdgeIdInfo left at its defaults.
     */
    static EdgeIdInfo convertEdgeId(AutoSdkServiceNavigation.EdgeId edgeIdSrc){
        EdgeIdInfo edgeIdInfo = new EdgeIdInfo();
        if(edgeIdSrc != null){

            if(edgeIdSrc.hasNgxEdgeid()) {
                edgeIdInfo.setDirectEdgeId(edgeIdSrc.getNgxEdgeid().getDirectEdgeId());
                edgeIdInfo.setEdgeDir((byte) edgeIdSrc.getNgxEdgeid().getEdgeDir().getNumber());
                edgeIdInfo.setWayId(edgeIdSrc.getNgxEdgeid().getWayId());
                edgeIdInfo.setX(edgeIdSrc.getNgxEdgeid().getX());
                edgeIdInfo.setY(edgeIdSrc.getNgxEdgeid().getY());
            }

            if(edgeIdSrc.hasSource()) {
                edgeIdInfo.setSource((byte) edgeIdSrc.getSource().getNumber());
            }
        }
        return edgeIdInfo;
    }

     /**
      * Returns null only for a null source; otherwise each present field is copied and absent ones
      * keep TravelEstimation's defaults.
      */
     static TravelEstimation convertTravelEstimation(AutoSdkServiceNavigation.TravelEstimation navigationTravelEstimationSrc){
        TravelEstimation travelEstimation = null;
        if(navigationTravelEstimationSrc != null){
            travelEstimation = new TravelEstimation();
            if(navigationTravelEstimationSrc.hasArrivalTime()){
                travelEstimation.setArriveTimeInMinutes(navigationTravelEstimationSrc.getArrivalTime());
            }
            if(navigationTravelEstimationSrc.hasDistance()){
                travelEstimation.setDistance(navigationTravelEstimationSrc.getDistance());
            }
            if(navigationTravelEstimationSrc.hasTime()){
                travelEstimation.setTimeInSeconds(navigationTravelEstimationSrc.getTime());
            }
            if(navigationTravelEstimationSrc.hasDstOn()){
                travelEstimation.setDaySavingTime(navigationTravelEstimationSrc.getDstOn());
            }
            if(navigationTravelEstimationSrc.hasTimeZone()){
                travelEstimation.setTimeZone(navigationTravelEstimationSrc.getTimeZone());
            }
        }
        return travelEstimation;
    }

    /**
     * Highlighted lane and lane pattern are kept as byte-narrowed enum numbers; unset fields keep
     * the model's defaults.
     */
    private static LaneInfo convertLaneInfo(DirectionsProtoc.LaneInfo laneInfoSrc){
        LaneInfo laneInfo = new LaneInfo();
        if(laneInfoSrc != null){
            if(laneInfoSrc.hasHighlight()){
                laneInfo.setHighlightedLane((byte)laneInfoSrc.getHighlight().getNumber());
            }
            if(laneInfoSrc.hasPattern()){
                laneInfo.setLanePattern((byte)laneInfoSrc.getPattern().getNumber());
            }
        }
        return laneInfo;
    }

    /**
     * Turn type is mapped by enum number only when present; the IsIpdArea flag, heading degree and
     * turn index are copied without presence checks, so absent ones arrive as protobuf defaults.
     */
    static ManeuverInfo convertManeuverInfo(AutoSdkServiceNavigation.ManeuverInfo maneuverInfoSrc){
        ManeuverInfo maneuverInfo = new ManeuverInfo();
        if(maneuverInfoSrc != null){
            if(maneuverInfoSrc.hasTurnType()){
                maneuverInfo.setTurnType(TurnType.valueOf(maneuverInfoSrc.getTurnType().getNumber()));
            }
            maneuverInfo.setUnpavedRoadArea(maneuverInfoSrc.getIsIpdArea());
            maneuverInfo.setNextSegmentHeadingDegree(maneuverInfoSrc.getNextSegmentHeadingDegree());
            maneuverInfo.setTurnIndex(maneuverInfoSrc.getTurnIndex());
        }
        return maneuverInfo;
    }

    /**
     * Builds an update request for the route id currently held in the shared NavigationData; the
     * destination and each waypoint become entities in list order.
     */
    static AutoSdkServiceNavigation.UpdateRouteRequest convertRouteSettingsToUpdateRouteRequest(RouteSettings routeSettings){
        AutoSdkServiceNavigation.UpdateRouteRequest.Builder protoUpdateRouteRequest = AutoSdkServiceNavigation.UpdateRouteRequest.newBuilder();
        protoUpdateRouteRequest.setRouteId(NavigationManager.getInstance().getNavigationData().getRouteId());
        protoUpdateRouteRequest.setDestination(convertWayPointToEntity(routeSettings.getDestination()));

        if(routeSettings.getWaypoints() != null){
            for (WayPoint sdkWaypoint : routeSettings.getWaypoints()) {
                Entity navigationWaypoint = convertWayPointToEntity(sdkWaypoint);
                protoUpdateRouteRequest.addWayPoints(navigationWaypoint);
            }
        }
        // The start waypoint index is always 0, whatever the current progress along the route.
        protoUpdateRouteRequest.setStartWaypointIndex(0);
        protoUpdateRouteRequest.setStyle(DirectionsProtoc.RouteStyle.valueOf(routeSettings.getRouteStyle().value()));
        // Route option and avoided segment indexes are sent only when non-null; here the full
        // option, avoid flags included, is converted.
        if(routeSettings.getRouteOption() != null) {
            protoUpdateRouteRequest.setOption(convertRouteOptionModelToProtoRouteOption(routeSettings.getRouteOption()));
        }
        if(routeSettings.getAvoidSegmentIndexes() != null){
            protoUpdateRouteRequest.addAllAvoidSegments(routeSettings.getAvoidSegmentIndexes());
        }

        return protoUpdateRouteRequest.build();
    }

    /**
     * Converts a service entity into a WayPoint. Name and id become null rather than empty strings
     * when absent.
     */
    public static WayPoint convertEntityToWayPoint(Entity navEntity){
        WayPoint sdkWayPoint = new WayPoint();
        sdkWayPoint.setName(navEntity.hasName()?navEntity.getName():null);
        sdkWayPoint.setId(navEntity.hasEntityId()?navEntity.getEntityId():null);

        // Coordinates come only from the rooftop geocode; an entity without one leaves the
        // waypoint's coordinates unset.
        if(navEntity.hasRooftopGeocode()){
            com.fenvovel.foundation.vo.LatLon newLatLon = new com.fenvovel.foundation.vo.LatLon();
            newLatLon.fromProto(navEntity.getRooftopGeocode());
            sdkWayPoint.setCoordinates(new Point(newLatLon.getLat(), newLatLon.getLon()));
        }
        if(navEntity.hasEntityType()){
            EntityType entityType = navEntity.getEntityType();
            sdkWayPoint.setEntityType(entityType);
        }

        if(navEntity.hasDisplayAddress()){
            com.fenvovel.proto.common.Address address = navEntity.getDisplayAddress();
            sdkWayPoint.setAddress(convertProtoAddress(address));
        }
        return sdkWayPoint;
    }

    /**
     * Reverse of convertEntityToWayPoint: id, name, coordinates and address are set only when
     * non-null.
     */
    public static Entity convertWayPointToEntity(WayPoint wayPoint){
        Entity.Builder navEntity =  Entity.newBuilder();
        if(wayPoint.getId() != null){
            navEntity.setEntityId(wayPoint.getId());
        }
        if(wayPoint.getName() != null){
            navEntity.setName(wayPoint.getName());
        }
        if(wayPoint.getCoordinates() != null){
            LatLon.Builder latlon = LatLon.newBuilder();
            latlon.setLat(wayPoint.getCoordinates().getLatitude());
            latlon.setLon(wayPoint.getCoordinates().getLongitude());
            navEntity.setRooftopGeocode(latlon.build());
        }

        // An entity type is always set; a waypoint without one is sent as POI.
        EntityType entityType = EntityType.POI;
        if(wayPoint.getEntityType() != null){
            entityType = wayPoint.getEntityType();
        }
        navEntity.setEntityType(entityType);

        if(wayPoint.getAddress() != null){
            navEntity.setDisplayAddress(convertAddress(wayPoint.getAddress()));
        }

        return navEntity.build();
    }

    /**
     * Unit is stored as a byte-narrowed enum number; the input must not be null, so callers check
     * presence first.
     */
    private static SpeedLimit convertSpeedLimit(AutoSdkServiceNavigation.SpeedLimit navSpeedLimit){
        SpeedLimit sdkSpeedLimit = new SpeedLimit();
        sdkSpeedLimit.setUnit((byte)navSpeedLimit.getUnit().getNumber());
        sdkSpeedLimit.setValue(navSpeedLimit.getValue());
        return sdkSpeedLimit;
    }

    /**
     * Copies the current and ideal coordinates into two new Points; a null source gives an
     * AdditionalInfo with neither set.
     */
    private static AdditionalInfo convertAdditionalInfo(AutoSdkServiceNavigation.AdiInfo navAdiInfo){
        AdditionalInfo adiInfo = new AdditionalInfo();
        if(navAdiInfo != null){
            Point curPoint = new Point(0.0, 0.0);
            curPoint.setLatitude(navAdiInfo.getLatitudeCur());
            curPoint.setLongitude(navAdiInfo.getLongitudeCur());
            adiInfo.setCurrentCoordinates(curPoint);
            Point idealPoint = new Point(0.0, 0.0);
            idealPoint.setLatitude(navAdiInfo.getLatitudeIdeal());
            idealPoint.setLongitude(navAdiInfo.getLongitudeIdeal());
            adiInfo.setIdealCoordinates(idealPoint);
        }
        return adiInfo;

    }

    /**
     * Copies shield direction, id, road number and full road number with no presence checks, so
     * absent fields arrive as protobuf defaults.
     */
    static HighwayShieldInfo convertHighwayShieldInfo(AutoSdkServiceNavigation.HighwayShieldInfo navHighwayShield){
        HighwayShieldInfo shieldInfo = new HighwayShieldInfo();
        shieldInfo.setHighwayDir(navHighwayShield.getHighwayDir());
        shieldInfo.setHighwayShieldId(navHighwayShield.getHighwayShieldId());
        shieldInfo.setRoadNumber(navHighwayShield.getRoadNumber());
        shieldInfo.setFullRoadNumber(navHighwayShield.getRoadNumberFull());
        return shieldInfo;
    }

    /**
     * The exit location is always set, from protobuf defaults when absent, and segment and edge
     * indexes are copied unconditionally.
     */
    static HighwayExitInfo convertHighwayExitInfo(AutoSdkServiceNavigation.HighwayExitInfo navHighwayExitInfo){
        HighwayExitInfo highwayExitInfo = new HighwayExitInfo();
        Point point = new Point(0.0,0.0);
        point.setLatitude(navHighwayExitInfo.getLatitude());
        point.setLongitude(navHighwayExitInfo.getLongitude());
        highwayExitInfo.setLocation(point);
        // Exit labels are converted in message order and set only when there is at least one, so
        // an exit without labels keeps the model's default list.
        if(navHighwayExitInfo.getExitLabelsList()!=null && navHighwayExitInfo.getExitLabelsCount() > 0){
            List<ExitLabelInfo> exitLabelInfoList = new ArrayList<>();
            for (AutoSdkServiceNavigation.ExitLabelInfo navKitExitLabelInfo : navHighwayExitInfo.getExitLabelsList()) {
                ExitLabelInfo exitLabelInfo = new ExitLabelInfo();
                exitLabelInfo.setLabel(navKitExitLabelInfo.getExitName());
                exitLabelInfo.setExitType((byte)navKitExitLabelInfo.getExitNameType().getNumber());
                exitLabelInfoList.add(exitLabelInfo);
            }
            highwayExitInfo.setExitLabelsInfo(exitLabelInfoList);
        }
        if(navHighwayExitInfo.hasDistance()) {
            // Distance is narrowed to int before it is stored.
            highwayExitInfo.setDistance((int) navHighwayExitInfo.getDistance());
        }
        highwayExitInfo.setSegmentIndex(navHighwayExitInfo.getSegmentIndex());
        highwayExitInfo.setEdgeIndex(navHighwayExitInfo.getEdgeIndex());
        return highwayExitInfo;
    }

    /**
     * Convert a list of latitude, longitude pairs to LatLon array list
     */
    private static List<com.fenvovel.foundation.vo.LatLon> convertLatLon(List<Integer> latLonList) {
        // Values come in consecutive pairs: even positions hold latitude, odd positions longitude,
        // both scaled by 100000, e.g. 3774929 and -12241942 give 37.74929 and -122.41942. The list
        // length must be even, since i+1 is read for every even i.
        List<com.fenvovel.foundation.vo.LatLon> retList = new ArrayList<>();
         for(int i=0;i<latLonList.size();i+=2) {
             com.fenvovel.foundation.vo.LatLon latlon = new com.fenvovel.foundation.vo.LatLon();
             latlon.setLat(latLonList.get(i)/100000.0);
             latlon.setLon(latLonList.get(i+1)/100000.0);
             retList.add(latlon);
         }
         return retList;
    }

    /**
     * Converts a route info message that already carries its own id and style; the style is mapped
     * by enum number.
     */
    public static RouteInfo convertRouteInfo(AutoSdkServiceNavigation.RouteInfo routeInfo) {
        RouteInfo sdkRouteInfo = new RouteInfo();
        sdkRouteInfo.setRouteId(routeInfo.getRouteId());
        sdkRouteInfo.setEstimatedOnly(routeInfo.getRouteInfo().getEstimateOnly());
        // Overview points are taken only from the flat list; unlike
        // convertProtoRouteToRouteInfoObject they are not rebuilt from polylines, so an empty list
        // stays empty.
        sdkRouteInfo.setOverviewPointsList(convertLatLon(routeInfo.getRouteInfo().getOverviewPointsList()));
        sdkRouteInfo.setSummary(routeInfo.getRouteInfo().getSummary());
        sdkRouteInfo.setRouteStyle(RouteStyle.valueOf(routeInfo.getStyle().getNumber()));
        if(routeInfo.getRouteInfo().hasTrafficDelayInSecond()){
            sdkRouteInfo.setTrafficDelayInSeconds(routeInfo.getRouteInfo().getTrafficDelayInSecond());
        }
        if(routeInfo.getRouteInfo().hasTravelDistInMeter()){
            sdkRouteInfo.setTravelDistanceInMeters(routeInfo.getRouteInfo().getTravelDistInMeter());
        }
        if(routeInfo.getRouteInfo().hasTravelTimeInSecond()){
            sdkRouteInfo.setTravelTimeInSeconds(routeInfo.getRouteInfo().getTravelTimeInSecond());
        }
        if(routeInfo.getRouteInfo().getWarningCount()>0){
            if (routeInfo.getRouteInfo().getWarningList() != null) {
                for(DirectionsProtoc.Warning warning : routeInfo.getRouteInfo().getWarningList()){
                    sdkRouteInfo.getWarningsList().add(warning.getNumber());
                }
            }
        }
        // Full guidance, reroute reason and forward waypoint index are optional and copied only
        // when present.
        if(routeInfo.hasFullGuidance()){
            sdkRouteInfo.setIsFullGuidance(routeInfo.getFullGuidance());
        }
        if(routeInfo.hasReason()){
            sdkRouteInfo.setCause(routeInfo.getReason().getNumber());
        }
        if(routeInfo.hasForwardWaypointIndex()){
            sdkRouteInfo.setNextWayPointIndex(routeInfo.getForwardWaypointIndex());
        }
        // Raw route data is copied as bytes only when present.
        if(routeInfo.hasRawRouteData()){
            sdkRouteInfo.setRawRouteData(routeInfo.getRawRouteData().toByteArray());
        }
        return sdkRouteInfo;
    }

    /**
     * Builds a tree of segments and edges in message order. Each Segment and Edge is added to its
     * parent's list first and filled in afterwards, so the list ends up holding the completed
     * object.
     */
    public static DisplayRouteInfo convertDisplayRouteInfo(AutoSdkServiceNavigation.DisplayRouteInfo displayRouteInfo){
        DisplayRouteInfo sdkDisplayRouteInfo = new DisplayRouteInfo();
        sdkDisplayRouteInfo.setFullGuidance(displayRouteInfo.getFullGuidance());
        sdkDisplayRouteInfo.setRouteId(displayRouteInfo.getRouteId());

        if(displayRouteInfo.getSegmentsCount()>0){
            for (AutoSdkServiceNavigation.DisplayRouteInfo.DisplaySegmentInfo navKitDisplaySegmentInfo : displayRouteInfo.getSegmentsList()) {
                Segment segment = new Segment();
                sdkDisplayRouteInfo.getSegments().add(segment);
                if(navKitDisplaySegmentInfo.hasTurnType()){
                    segment.setTurnType(TurnType.valueOf(navKitDisplaySegmentInfo.getTurnType().getNumber()));
                }
                if(navKitDisplaySegmentInfo.hasLength()){
                    segment.setLength(navKitDisplaySegmentInfo.getLength());
                }
                if(navKitDisplaySegmentInfo.getEdgesCount() > 0){
                    for (AutoSdkServiceNavigation.DisplayRouteInfo.DisplayEdgeInfo navKitDisplayEdgeInfo : navKitDisplaySegmentInfo.getEdgesList()) {
                        Edge edge = new Edge();
                        segment.getEdges().add(edge);
                        if(navKitDisplayEdgeInfo.hasDriveSide()){
                            edge.setDriveSide(DriveSide.valueOf(navKitDisplayEdgeInfo.getDriveSide().getNumber()));
                        }
                        // The edge id is always converted; an absent id yields an EdgeIdInfo at
                        // its defaults.
                        edge.setEdgeIdInfo(convertEdgeId(navKitDisplayEdgeInfo.getEdgeId()));
                        edge.setIpdArea(navKitDisplayEdgeInfo.getIsIpdArea());
                        if(navKitDisplayEdgeInfo.hasRoadType()){
                            edge.setRoadType(RoadType.valueOf(navKitDisplayEdgeInfo.getRoadType().getNumber()));
                        }
                        if(navKitDisplayEdgeInfo.hasCurSpeedLimit()){
                            edge.setSpeedLimit(convertSpeedLimit(navKitDisplayEdgeInfo.getCurSpeedLimit()));
                        }
                        if(navKitDisplayEdgeInfo.hasLength()){
                            edge.setLength(navKitDisplayEdgeInfo.getLength());
                        }
                        // Shape points are decoded from the encoded polyline and appended; an
                        // empty string adds none.
                        edge.getShapePoints().addAll(decodePolyline(navKitDisplayEdgeInfo.getShapePoints()));
                    }
                }
            }
        }
        // The raw route bytes are copied only when present.
        if(displayRouteInfo.hasRawRouteData()){
            sdkDisplayRouteInfo.setRawRoute(displayRouteInfo.getRawRouteData().toByteArray());
        }
        return sdkDisplayRouteInfo;
    }

    /**
     * Maps a dynamic reroute offer field by field; the alternative route goes through
     * convertRouteInfo and the first bifurcation edge through convertOnRouteEdgeInfo, each only
     * when present.
     */
    public static DynamicRerouteInfo convertDynamicRerouteInfo(AutoSdkServiceNavigation.DynamicRerouteInfo dynamicRerouteInfo){
        DynamicRerouteInfo rerouteInfo = new DynamicRerouteInfo();
        if(dynamicRerouteInfo.hasDeltaDistance()){
            rerouteInfo.setDeltaDistance(dynamicRerouteInfo.getDeltaDistance());
        }
        if(dynamicRerouteInfo.hasDeltaEta()){
            rerouteInfo.setDeltaETAInSeconds(dynamicRerouteInfo.getDeltaEta());
        }
        if(dynamicRerouteInfo.hasFirstBifurcationEdgeInfo()){
            rerouteInfo.setFirstBifurcationEdgeInfo(convertOnRouteEdgeInfo(dynamicRerouteInfo.getFirstBifurcationEdgeInfo()));
        }
        if(dynamicRerouteInfo.hasIsAlreadyRerouted()){
            rerouteInfo.setAlreadyRerouted(dynamicRerouteInfo.getIsAlreadyRerouted());
        }
        if(dynamicRerouteInfo.hasIsForceRerout()){
            rerouteInfo.setForceReroute(dynamicRerouteInfo.getIsForceRerout());
        }
        if(dynamicRerouteInfo.hasRouteInfo()){
            rerouteInfo.setAlternativeRouteInfo(convertRouteInfo(dynamicRerouteInfo.getRouteInfo()));
        }
        if(dynamicRerouteInfo.hasTimeDelay()){
            rerouteInfo.setDelayInSecond(dynamicRerouteInfo.getTimeDelay());
        }
        if(dynamicRerouteInfo.hasTriggerType()){
            rerouteInfo.setTriggerType(dynamicRerouteInfo.getTriggerType().getNumber());
        }

        return rerouteInfo;
    }

    /**
     * Copies each present field of an on-route edge into a new OnRouteEdgeInfo.
     */
    private static OnRouteEdgeInfo convertOnRouteEdgeInfo(AutoSdkServiceNavigation.OnRouteEdgeInfo onRouteEdgeInfo){
        OnRouteEdgeInfo routeEdgeInfo = new OnRouteEdgeInfo();
        if(onRouteEdgeInfo.hasDistance()){
            routeEdgeInfo.setDistance(onRouteEdgeInfo.getDistance());
        }
        if(onRouteEdgeInfo.hasEdegeId()){
            routeEdgeInfo.setEdgeId(onRouteEdgeInfo.getEdegeId());
        }
        if(onRouteEdgeInfo.hasEdgeIndex()){
            routeEdgeInfo.setEdgeIndex(onRouteEdgeInfo.getEdgeIndex());
        }
        if(onRouteEdgeInfo.hasSegIndex()){
            routeEdgeInfo.setSegIndex(onRouteEdgeInfo.getSegIndex());
        }
        // Location is set only when both start latitude and longitude are present; one of them
        // alone is ignored.
        if(onRouteEdgeInfo.hasStartLat() && onRouteEdgeInfo.hasStartLon()){
            com.fenvovel.foundation.vo.LatLon latLon = new com.fenvovel.foundation.vo.LatLon();
            latLon.setLat(onRouteEdgeInfo.getStartLat());
            latLon.setLon(onRouteEdgeInfo.getStartLon());
            routeEdgeInfo.setLocation(latLon);
        }
        return routeEdgeInfo;
    }

    /**
     * Decodes an encoded polyline string with a precision of 1e-5 degrees.
     */
    private static ArrayList<com.fenvovel.foundation.vo.LatLon> decodePolyline(String encodedPoints) {
        ArrayList<com.fenvovel.foundation.vo.LatLon> shapePoints = new ArrayList<>();
        // Null or empty input gives an empty list.
        if(encodedPoints == null || encodedPoints.isEmpty()){
            return shapePoints;
        }
        // lat and lng accumulate across points because each point is encoded as a delta from the
        // previous one.
        int index = 0;
        int len = encodedPoints.length();
        int lat = 0, lng = 0;
        // The input must be well formed: a value cut off mid-way makes charAt read past the end
        // and throw.
        while (index < len) {
            int b;
            int shift = 0;
            int result = 0;
            // Each character minus 63 carries 5 data bits in its low bits and a continuation flag
            // in bit 0x20; chunks are joined least significant first until a character without the
            // flag ends the value.
            do {
                b = encodedPoints.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit is the sign: odd results decode to ~(result >> 1) and even ones to
            // result >> 1, so 3 gives -2 and 4 gives 2.
            int dlat = ((result & 1) > 0) ? ~(result >> 1) : (result >> 1);
            lat += dlat;
            shift = 0;
            result = 0;
            do {
                b = encodedPoints.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = ((result & 1) > 0) ? ~(result >> 1) : (result >> 1);
            lng += dlng;

            // Accumulated integers are scaled to degrees by 1e-5, e.g. 3850000 becomes 38.5.
            double finalLat = lat * 1E-5;
            double finalLong = lng * 1E-5;
            com.fenvovel.foundation.vo.LatLon latLon = new com.fenvovel.foundation.vo.LatLon();
            latLon.setLat(finalLat);
            latLon.setLon(finalLong);
            shapePoints.add(latLon);
        }
        return shapePoints;
    }

    /**
     * Convert a list of AutoSdkServiceNavigation.SignpostItem to a list of SDK's own SignpostItem, if rawSignposts is null or empty,
     * an empty list object will be returned.
     *
     */
    public static List<com.fenvovel.sdk.navigation.model.SignpostItem> convertRawSignposts(
            List<AutoSdkServiceNavigation.SignpostItem> rawSignposts) {
        List<com.fenvovel.sdk.navigation.model.SignpostItem> results = new ArrayList<>();
        if (rawSignposts == null || rawSignposts.size() == 0) {
            return results;
        }
        for (AutoSdkServiceNavigation.SignpostItem rawSignpost : rawSignposts) {
            com.fenvovel.sdk.navigation.model.SignpostItem signPostItem = new com.fenvovel.sdk.navigation.model.SignpostItem();

            if (rawSignpost.hasType()) {
                // Type and category are stored as enum ordinals, not the protobuf numbers used
                // elsewhere in this class, so the stored bytes follow the enums' declaration
                // order.
                signPostItem.setType((byte)rawSignpost.getType().ordinal());
            }
            if (rawSignpost.hasCategory()) {
                signPostItem.setCategory((byte)rawSignpost.getCategory().ordinal());
            }
            if (rawSignpost.hasName()) {
                signPostItem.setName(rawSignpost.getName());
            }
            results.add(signPostItem);
        }
        return results;
    }

    /**
     * Return the exit label from a list of AutoSdkServiceNavigation.SignpostItem.
     *
     *
     */
    public static String getExitLabelFromRawSignposts(
            List<AutoSdkServiceNavigation.SignpostItem> rawSignposts) {
        // Returns the name of the first signpost whose type is EXIT and that has a name, or an
        // empty string when none matches; the list must not be null.
        for (AutoSdkServiceNavigation.SignpostItem each : rawSignposts) {
            if ((each.hasType() && each.hasName()) && each.getName()!=null && each.getType() == AutoSdkServiceNavigation.SignpostItem.Type.EXIT) {
                return each.getName();
            }
        }
        return "";
    }

    /**
     * Convert the IntersectionViewInfo object.
     *
     */
    public static JunctionViewInfo convertIntersectionViewInfo(AutoSdkServiceNavigation.IntersectionViewInfo intersectionViewInfo){
        // Returns null when the display flag is absent or false, so a JunctionViewInfo is built
        // only for a view to be shown.
        if(!intersectionViewInfo.hasDisplay()){
            return null;
        }

        if(!intersectionViewInfo.getDisplay()){
            return null;
        }


        JunctionViewInfo junctionViewInfo = new JunctionViewInfo();
        if(intersectionViewInfo.hasSegmentIndex()){
            junctionViewInfo.setSegmentIndex(intersectionViewInfo.getSegmentIndex());
        }

        // A missing or non-positive raster image value selects an intersection view built from
        // position and heading; a positive value selects a junction view with image and sign board
        // data.
        if(!intersectionViewInfo.hasRasterImage() || intersectionViewInfo.getRasterImage()<=0){
            InterSectionViewData interSectionViewData = new InterSectionViewData();
            if(intersectionViewInfo.hasLatitude()){
                interSectionViewData.setLatitude(intersectionViewInfo.getLatitude());
            }
            if(intersectionViewInfo.hasLongitude()){
                interSectionViewData.setLongitude(intersectionViewInfo.getLongitude());
            }
            if(intersectionViewInfo.hasHeading()){
                interSectionViewData.setHeading(intersectionViewInfo.getHeading());
            }
            // The type constant tells readers which of the two data objects is filled.
            junctionViewInfo.setType(JunctionViewInfo.TYPE_INTERSECTION_VIEW);
            junctionViewInfo.setInterSectionViewData(interSectionViewData);
        }
        else{
            JunctionViewData junctionViewData =new JunctionViewData();

            // The sign board counts as shown only when its flag is both present and true.
            if (intersectionViewInfo.hasShowSignboard() && intersectionViewInfo.getShowSignboard()) {
                junctionViewData.setSignBoardShown(true);
            } else {
                junctionViewData.setSignBoardShown(false);
            }

            if (intersectionViewInfo.hasRasterData() && intersectionViewInfo.getRasterData()!=null) {
                junctionViewData.setPngData(intersectionViewInfo.getRasterData().toByteArray());
            }

            // Sign board data and condition id are copied together, and only when sign board data
            // exists.
            if(intersectionViewInfo.getJunctionView().hasSignBoardData()){
                junctionViewData.setSignAsRealData(intersectionViewInfo.getJunctionView().getSignBoardData().toByteArray());
                junctionViewData.setConditionId(intersectionViewInfo.getJunctionView().getConditionId());
            }

            junctionViewInfo.setType(JunctionViewInfo.TYPE_JUNCTION_VIEW);
            junctionViewInfo.setJunctionViewData(junctionViewData);
        }

        return junctionViewInfo;
    }

    /**
     * Convert a AutoSdkServiceNavigation.TimeZoneInfo to the SDK's own TimeZoneInfo object
     *
     *
     */
    public static TimeZoneInfo convertTimeZoneInfo(AutoSdkServiceNavigation.TimeZoneInfo timeZoneInfo) {
        // The timeZone field becomes the id, and the TimeZoneId value is multiplied by 60,000 into
        // a raw offset in milliseconds, e.g. -300 gives -18,000,000.
        TimeZoneInfo timeZone = new TimeZoneInfo();
        if (timeZoneInfo.hasTimeZone()) {
            timeZone.setId(timeZoneInfo.getTimeZone());
        }
        if (timeZoneInfo.hasTimeZoneId()) {
            timeZone.setRawOffsetInMilliseconds(timeZoneInfo.getTimeZoneId()*60*1000);
        }
        if(timeZoneInfo.hasDstOn()){
            timeZone.setDaylightTime(timeZoneInfo.getDstOn());
        }
        return timeZone;
    }

    /**
     * Builds an incident from an alert ahead, always setting type and location. Besides the
     * description, event code and street, it copies the incident GUID as traffic id, which
     * convertTrafficIncident does not, but leaves cross streets, speed limit, delay, road type and
     * source type unset.
     */
    static TrafficIncident convertAlertAheadToTrafficIncident(AutoSdkServiceNavigation.AlertAheadObject alertAhead) {
        TrafficIncident trafficIncident = null;
        AutoSdkServiceNavigation.TrafficIncident incidentSrc = alertAhead.getTrafficIncident();
        if (incidentSrc != null) {
            trafficIncident = new TrafficIncident();
            trafficIncident.setType(incidentSrc.getType().getNumber());
            com.fenvovel.foundation.vo.LatLon latlon = new com.fenvovel.foundation.vo.LatLon();
            latlon.setLat(incidentSrc.getLatitude());
            latlon.setLon(incidentSrc.getLongitude());
            trafficIncident.setLocation(latlon);
            if(incidentSrc.hasDescription()){
                trafficIncident.setDescription(incidentSrc.getDescription());
            }
            if(incidentSrc.hasEventCode()){
                trafficIncident.setEventCode(incidentSrc.getEventCode());
            }
            if(incidentSrc.hasIncidentGUID()){
                trafficIncident.setTrafficId(incidentSrc.getIncidentGUID());
            }
            if(incidentSrc.hasStreet()){
                trafficIncident.setStreet(incidentSrc.getStreet());
            }
        }
        return trafficIncident;
    }

    /**
     * Returns null when the alert has no other-object payload; otherwise each begin, end and
     * display location is set only when both its coordinates are present.
     */
    public static GenericAlert convertAlertAheadToGenericAlert(AutoSdkServiceNavigation.AlertAheadObject alertAhead) {
        GenericAlert alert = null;
        if (alertAhead.hasOtherObject()) {
            AutoSdkServiceNavigation.AlertAheadObjectOthers alertDetail = alertAhead.getOtherObject();
            if (alertDetail != null) {
                alert = new GenericAlert();
                if (alertDetail.hasAlertType()) {
                    alert.setAlertType((byte)alertDetail.getAlertType().getNumber());
                }
                if(alertDetail.hasAlertSubType()) {
                    alert.setSubType(alertDetail.getAlertSubType());
                }
                if(alertDetail.hasId()) {
                    alert.setId(alertDetail.getId());
                }
                if(alertDetail.hasDescription()) {
                    alert.setDescription(alertDetail.getDescription());
                }
                if(alertDetail.hasStartLat() && alertDetail.hasStartLon()) {
                    alert.setBeginLocation(getLatLonObject(alertDetail.getStartLat(),alertDetail.getStartLon()));
                }
                if(alertDetail.hasEndLat() && alertDetail.hasEndLon()) {
                    alert.setEndLocation(getLatLonObject(alertDetail.getEndLat(),alertDetail.getEndLon()));
                }
                if(alertDetail.hasDisplayLat() && alertDetail.hasDisplayLon()) {
                    alert.setDisplayLocation(getLatLonObject(alertDetail.getDisplayLat(),alertDetail.getDisplayLon()));
                }
            }
        }
        return alert;
    }

    /**
     * Builds a foundation LatLon from two doubles for the alert locations.
     */
    private static com.fenvovel.foundation.vo.LatLon getLatLonObject(double lat, double lon){
        com.fenvovel.foundation.vo.LatLon latLon = new com.fenvovel.foundation.vo.LatLon();
        latLon.setLat(lat);
        latLon.setLon(lon);
        return latLon;
    }

    /**
     * Every avoid flag is copied unconditionally, while each id list is copied only when
     * non-empty; edge ids are sent in their toString form and traffic ids as given. The id lists
     * must not be null.
     */
    public static DirectionsProtoc.RouteOption convertRouteOptionModelToProtoRouteOption(RouteOption routeOption) {
        DirectionsProtoc.RouteOption.Builder protoRouteOption = DirectionsProtoc.RouteOption.newBuilder();
        protoRouteOption.setAvoidCarTrain(routeOption.isAvoidCarTrain());
        protoRouteOption.setAvoidFerry(routeOption.isAvoidFerry());
        protoRouteOption.setAvoidHighway(routeOption.isAvoidHighway());
        protoRouteOption.setAvoidHovLane(routeOption.isAvoidHOVLane());
        protoRouteOption.setAvoidTraffic(routeOption.isAvoidTraffic());
        protoRouteOption.setAvoidTunnel(routeOption.isAvoidTunnel());
        protoRouteOption.setAvoidTollRoad(routeOption.isAvoidTollRoad());
        protoRouteOption.setAvoidUnpavedRoad(routeOption.isAvoidUnpavedRoad());
        protoRouteOption.setAvoidUturn(routeOption.isAvoidUturn());
        protoRouteOption.setAvoidCountryBorder(routeOption.isAvoidCountryBorders());

         if (!routeOption.getMustAvoidEdgeIds().isEmpty()) {
             for (EdgeIdInfo edgeIdInfo : routeOption.getMustAvoidEdgeIds()) {
                 protoRouteOption.addMustAvoidEdgeId(edgeIdInfo.toString());
             }
         }

        if (!routeOption.getPreferredEdgeIds().isEmpty()) {
            for (EdgeIdInfo edgeId : routeOption.getPreferredEdgeIds()) {
                protoRouteOption.addPreferredEdgeId(edgeId.toString());
            }
        }

        if (!routeOption.getTryAvoidTrafficIds().isEmpty()) {
            for (String trafficId : routeOption.getTryAvoidTrafficIds()) {
                protoRouteOption.addAvoidTrafficId(trafficId);
            }
        }

        if (!routeOption.getTryAvoidEdgeIds().isEmpty()) {
            for (EdgeIdInfo edgeIdInfo : routeOption.getTryAvoidEdgeIds()) {
                protoRouteOption.addTryAvoidEdgeId(edgeIdInfo.toString());
            }
        }

        return protoRouteOption.build();
    }

    /**
     * A null list gives null, not an empty list; each entry goes through convertHighwayExitInfo in
     * order.
     */
    public static List<HighwayExitInfo> convertHighwayExitInfoList(List<AutoSdkServiceNavigation.HighwayExitInfo> highwayExitInfoList){
        List<HighwayExitInfo> results = new ArrayList<>();
        if(highwayExitInfoList == null){
            return null;
        }
        for (AutoSdkServiceNavigation.HighwayExitInfo highwayExitInfo:highwayExitInfoList){
            results.add(convertHighwayExitInfo(highwayExitInfo));
        }
        return results;
    }

    /**
     * Picks a show or hide junction-view notification from the display flag and attaches the
     * converted view, which is null whenever the flag is false.
     */
    protected static NavigationStatus createNavigationStatusObjectFromIntersectionViewInfo(AutoSdkServiceNavigation.IntersectionViewInfo intersectionViewInfo){
        NavigationStatus navigationStatus = new NavigationStatus();

        if(!intersectionViewInfo.getDisplay()){
            navigationStatus.setNavigationStateNotification(NavigationStatus.NOTIFICATION_HIDE_JUNCTION_VIEW);
        }else{
            navigationStatus.setNavigationStateNotification(NavigationStatus.NOTIFICATION_SHOW_JUNCTION_VIEW);
        }
        navigationStatus.setJunctionViewInfo(ProtoBuffToValueObjectConverter.convertIntersectionViewInfo(intersectionViewInfo));

        // For a junction view, a non-empty raster junction image replaces any PNG data already
        // taken from the raster data field.
        if(navigationStatus.getJunctionViewInfo() != null){
            JunctionViewData junctionViewData = navigationStatus.getJunctionViewInfo().getJunctionViewData();
            if(junctionViewData != null && intersectionViewInfo.getJunctionView() != null){
                byte[] data = intersectionViewInfo.getJunctionView().getRasterJunctionImage().toByteArray();
                if(data.length > 0){
                    junctionViewData.setPngData(data);
                }
            }
        }

        return navigationStatus;
    }

    /**
     * Waypoint arrivals give a left or arrived notification by the leave flag, destination
     * arrivals give destination arrived, and any other location type sets no notification. The
     * full arrival info is attached in every case.
     */
    protected static NavigationStatus createNavigationStatusObjectFromLocationArrival(AutoSdkServiceNavigation.LocationArrival locationArrival){
        NavigationStatus navigationStatus = new NavigationStatus();
        if(locationArrival.getLocationType().equals(AutoSdkServiceNavigation.LocationArrival.LocationType.WAYPOINT)){
            if(locationArrival.getLeave()){
                navigationStatus.setNavigationStateNotification(NavigationStatus.NOTIFICATION_WAYPOINT_LEFT);
            }else{
                navigationStatus.setNavigationStateNotification(NavigationStatus.NOTIFICATION_WAYPOINT_ARRIVED);
            }
        }else if (locationArrival.getLocationType().equals(AutoSdkServiceNavigation.LocationArrival.LocationType.DESTINATION)) {
            navigationStatus.setNavigationStateNotification(NavigationStatus.NOTIFICATION_DESTINATION_ARRIVED);
        }

        LocationArrivalInfo locationArrivalInfo = ProtoBuffToValueObjectConverter.convertLocationArrival(locationArrival);
        navigationStatus.setLocationArrivalInfo(locationArrivalInfo);
        return navigationStatus;
    }

    /**
     * Both SUCCESS and SERVICE_ABNORMAL_EXIT count as a normal session end; any other error code
     * reports a session error. Total distance and time are attached either way.
     */
    protected static NavigationStatus createNavigationStatusObjectFromNavigationSessionCompleteInfo(AutoSdkServiceNavigation.NavigationSessionCompleteInfo navigationSessionCompleteInfo){
        NavigationStatus navigationStatus = new NavigationStatus();
        if (AutoSdkCommon.SdkServiceStatusCode.SUCCESS.getNumber()
                == navigationSessionCompleteInfo.getErrorCode() || AutoSdkCommon.SdkServiceStatusCode.SERVICE_ABNORMAL_EXIT.getNumber()
                == navigationSessionCompleteInfo.getErrorCode()) {
            navigationStatus.setNavigationStateNotification(NavigationStatus.NOTIFICATION_NAV_SESSION_ENDED);

        } else {
            navigationStatus.setNavigationStateNotification(NavigationStatus.NOTIFICATION_NAV_SESSION_ERROR);

        }
        navigationStatus.setTotalDistance(navigationSessionCompleteInfo.getTotalDistance());
        navigationStatus.setTotalTimeInSeconds(navigationSessionCompleteInfo.getTotalTime());
        return navigationStatus;
    }

    /**
     * Builds a status carrying only the given notification code.
     */
    protected static NavigationStatus createNavigationStatusObjectAtCertainEvents(byte navigationStateNotification){
        NavigationStatus navigationStatus = new NavigationStatus();
        navigationStatus.setNavigationStateNotification(navigationStateNotification);
        return navigationStatus;
    }

    /**
     * Converts traffic on a route: its id, the from and to segment indexes, and the nested segment
     * and edge lists.
     */
    protected static TrafficRouteInfo convertTrafficOnRoute(AutoSdkServiceNavigation.TrafficOnRoute navKitTrafficOnRoute){
        TrafficRouteInfo trafficRouteInfo = new TrafficRouteInfo();
        trafficRouteInfo.setRouteId(navKitTrafficOnRoute.getRouteId());
        trafficRouteInfo.setFromSegmentIndex(navKitTrafficOnRoute.getFromIndex());
        trafficRouteInfo.setToSegmentIndex(navKitTrafficOnRoute.getToIndex());
        trafficRouteInfo.setTrafficSegmentList(convertTrafficSegmentList(navKitTrafficOnRoute.getSegmentsList()));
        return trafficRouteInfo;
    }

    /**
     * A null list gives null; otherwise segments keep their message order, each with its converted
     * edges.
     */
    private static List<TrafficSegment> convertTrafficSegmentList(List<AutoSdkServiceNavigation.TrafficSegment> navKitTrafficSegmentList){
        if(navKitTrafficSegmentList == null){
            return null;
        }
        List<TrafficSegment> trafficSegments = new ArrayList<>();
        for (AutoSdkServiceNavigation.TrafficSegment trafficSegment : navKitTrafficSegmentList) {
            TrafficSegment convertedTrafficSegment = new TrafficSegment();
            convertedTrafficSegment.setIndex(trafficSegment.getIndex());
            convertedTrafficSegment.setTrafficEdgeList(convertTrafficEdgeList(trafficSegment.getEdgesList()));
            trafficSegments.add(convertedTrafficSegment);
        }
        return trafficSegments;
    }

    private static List<TrafficEdge> convertTrafficEdgeList(List<AutoSdkServiceNavigation.TrafficEdge> navKitTrafficEdgeList){
        if(navKitTrafficEdgeList == null){
            return null;
        }
        List<TrafficEdge> edgeList =  new ArrayList<>();
        for (AutoSdkServiceNavigation.TrafficEdge trafficEdge : navKitTrafficEdgeList) {
            edgeList.add(convertTrafficEdge(trafficEdge));
        }
        return edgeList;
    }

    /**
     * Traffic info is optional; without it the edge carries only its index.
     */
    static TrafficEdge convertTrafficEdge(AutoSdkServiceNavigation.TrafficEdge navKitTrafficEdge){
        TrafficEdge convertedTrafficEdge = new TrafficEdge();
        convertedTrafficEdge.setIndex(navKitTrafficEdge.getIndex());

        if(navKitTrafficEdge.hasTrafficInfo()) {
            AutoSdkServiceNavigation.TrafficInfo navKitTrafficInfo = navKitTrafficEdge.getTrafficInfo();
            if(navKitTrafficInfo.getFlowsList() != null){

                // Each flow overwrites the previous one, so with several flows only the last stays
                // on the edge, and with none the flow stays unset.
                for (AutoSdkServiceNavigation.TrafficFlow navKitTrafficFlow : navKitTrafficInfo.getFlowsList()) {
                    convertedTrafficEdge.setTrafficFlow(convertTrafficFlow(navKitTrafficFlow));
                }

            }
            if(navKitTrafficInfo.getIncidentsList() != null){
                convertedTrafficEdge.setTrafficIncidentList(convertIncidentList(navKitTrafficInfo.getIncidentsList()));
            }
            // Incident distances are set as the repeated list returned by the message.
            if(navKitTrafficInfo.getIncidentDistancesList() != null){
                convertedTrafficEdge.setIncidentDistanceList(navKitTrafficInfo.getIncidentDistancesList());
            }
        }

        return convertedTrafficEdge;
    }

    /**
     * Converts each incident in order; the list must not be null.
     */
    private static List<TrafficIncident> convertIncidentList(List<AutoSdkServiceNavigation.TrafficIncident> navKitTrafficIncidentList){
        List<TrafficIncident> incidentList =  new ArrayList<>();
        for (AutoSdkServiceNavigation.TrafficIncident incident : navKitTrafficIncidentList) {
            incidentList.add(convertTrafficIncident(incident));
        }
        return incidentList;
    }

    /**
     * Type and location are always set; each optional field is copied only when present, with the
     * speed limit going through convertSpeedLimit and road type mapped by enum number.
     */
    static TrafficIncident convertTrafficIncident(AutoSdkServiceNavigation.TrafficIncident navKitTrafficIncident){
        TrafficIncident convertedTrafficIncident = new TrafficIncident();
        convertedTrafficIncident.setType(navKitTrafficIncident.getType().getNumber());
        com.fenvovel.foundation.vo.LatLon latlon = new com.fenvovel.foundation.vo.LatLon();
        latlon.setLat(navKitTrafficIncident.getLatitude());
        latlon.setLon(navKitTrafficIncident.getLongitude());
        convertedTrafficIncident.setLocation(latlon);
        if(navKitTrafficIncident.hasDescription()){
            convertedTrafficIncident.setDescription(navKitTrafficIncident.getDescription());
        }
        if(navKitTrafficIncident.hasEventCode()){
            convertedTrafficIncident.setEventCode(navKitTrafficIncident.getEventCode());
        }
        if(navKitTrafficIncident.hasStreet()){
            convertedTrafficIncident.setStreet(navKitTrafficIncident.getStreet());
        }
        if(navKitTrafficIncident.hasCrossStreetFrom()){
            convertedTrafficIncident.setCrossStreetFrom(navKitTrafficIncident.getCrossStreetFrom());
        }
        if(navKitTrafficIncident.hasCrossStreetTo()){
            convertedTrafficIncident.setCrossStreetTo(navKitTrafficIncident.getCrossStreetTo());
        }
        if(navKitTrafficIncident.hasSpeedLimi()){
            convertedTrafficIncident.setSpeedLimit(convertSpeedLimit(navKitTrafficIncident.getSpeedLimi()));
        }
        if(navKitTrafficIncident.hasTrafficDelay()){
            convertedTrafficIncident.setTrafficDelay(navKitTrafficIncident.getTrafficDelay());
        }
        if(navKitTrafficIncident.hasRoadType()){
            convertedTrafficIncident.setRoadType(RoadType.valueOf(navKitTrafficIncident.getRoadType().getNumber()));
        }
        if(navKitTrafficIncident.hasSourceType()){
            convertedTrafficIncident.setTrafficSourceType(navKitTrafficIncident.getSourceType().getNumber());
        }
        return convertedTrafficIncident;
    }

    /**
     * Traffic level is always set from its enum number; free speed and traffic speed only when
     * present.
     */
    static TrafficFlow convertTrafficFlow(AutoSdkServiceNavigation.TrafficFlow navKitTrafficFlow){
        TrafficFlow flow = new TrafficFlow();
        if(navKitTrafficFlow.hasFreeSpeed()){
            flow.setFreeSpeed(navKitTrafficFlow.getFreeSpeed());
        }
        flow.setTrafficLevel(navKitTrafficFlow.getTrafficLevel().getNumber());
        if(navKitTrafficFlow.hasTrafficSpeed()){
            flow.setTrafficSpeed(navKitTrafficFlow.getTrafficSpeed());
        }
        return flow;
    }

}
