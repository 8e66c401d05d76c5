package com.fenvovel.sdk.navigation.model;

import android.location.Location;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

@SuppressWarnings({"WeakerAccess", "unused"})
public class NavigationData {
    // Each call on a synchronized list is atomic, but iterating it still needs a block
    // synchronized on the list. This holds only until setSegments swaps in the caller's list.
    private List<Segment> segments = Collections.synchronizedList(new LinkedList<Segment>());
    // Only this field and currentTimeZoneInfo are volatile. Writes to the other scalar and
    // reference fields have no cross-thread visibility guarantee.
    private volatile byte navigationState;
    private String currentStreetName;
    private String currentCityName;
    private String currentStateName;
    private String nextStreetName;
    private int distanceToTurn;
    private Location matchedLocation;
    private int currentSegment;
    private int currentEdgeIndex;
    private int currentPointIndex;
    private RoadType roadType;
    private TurnType turnType;
    private TravelEstimation destinationTravelEstimation;
    private int travelledDistance;
    private int travelledTime;
    private HighwayShieldInfo nextHighwayShieldInfo;
    private HighwayExitInfo nextHighwayExitInfo;
    private String highwayExitLabel;
    private WayPoint destination;
    // -2 means no index has been set yet, which is different from -1 (destination reached).
    // clearDataUsedForNavigationSession restores this same value.
    private int nextWayPointIndex = -2;
    private List<WayPoint> wayPoints = Collections.synchronizedList(new LinkedList<WayPoint>());
    private DisplayRouteInfo displayRouteInfo;
    private List<TrafficSegment> trafficSegments;
    private int previousTravelledDistance;
    private volatile TimeZoneInfo currentTimeZoneInfo;
    private boolean currentWayPointChanged;
    private ManeuverInfo currentManeuverInfo;
    private ManeuverInfo nextManeuverInfo;
    private long tightTurnDistance;
    private String routeId;
    private SpeedLimit speedLimit;
    private DriveSide driveSide;
    private boolean isSmallRoundabout;
    private boolean isFullGuidance;
    private String currentSubCity;
    private String currentCountry;
    private HighwayShieldInfo currentHighwayShield;
    private RawRoadType rawRoadType;
    private RawRoadSubType rawRoadSubType;
    private List<String> nextSignposts = Collections.synchronizedList(new LinkedList<String>());
    private AdditionalInfo adiInfo;
    private TravellingEdgeInfo travellingEdgeInfo;
    private List<LaneInfo> laneInfos = Collections.synchronizedList(new LinkedList<LaneInfo>());

    // The values are ordered, and isNavigationStarted compares them as a range, so renumbering
    // changes its result.
    public static final byte NAVIGATION_STATE_PREPARING = 0;
    public static final byte NAVIGATION_STATE_STARTED = 1;
    public static final byte NAVIGATION_STATE_APPROACHING = 2;
    public static final byte NAVIGATION_STATE_ARRIVED = 3;
    public static final byte NAVIGATION_STATE_ENDED = 4;

    // Returns the live list, not a copy. Changes made by the caller are visible to every other
    // holder.
    public List<Segment> getSegments() {
        return segments;
    }

    public void setSegments(List<Segment> segments) {
        this.segments = segments;
    }

    @NavigationState
    public byte getNavigationState() {
        return navigationState;
    }

    // The value is not validated. A byte outside 0 to 4 makes isNavigationStarted return false
    // unless it falls in 1 to 3.
    public void setNavigationState(@NavigationState byte navigationState) {
        this.navigationState = navigationState;
    }

    public String getCurrentStreetName() {
        return currentStreetName;
    }

    public void setCurrentStreetName(String currentStreetName) {
        this.currentStreetName = currentStreetName;
    }
    /**
     * This is the city name corresponding to the matched position.For example, if the matched position is on I-5/I-35 between San
Diego to Los Angles, then the city name could be Los Angles.
     */
    public String getCurrentCityName() {
        return currentCityName;
    }

    public void setCurrentCityName(String currentCityName) {
        this.currentCityName = currentCityName;
    }
    /**
     * This is the State name corresponding to the matched position.For example, if the matched position is on I-5/I-35 between San
Diego to Los Angles, then the state name could be California.
     */
    public String getCurrentStateName() {
        return currentStateName;
    }

    public void setCurrentStateName(String currentStateName) {
        this.currentStateName = currentStateName;
    }

    public String getNextStreetName() {
        return nextStreetName;
    }

    public void setNextStreetName(String nextStreetName) {
        this.nextStreetName = nextStreetName;
    }
    /**
     * Distance to turn
     */
    public int getDistanceToTurn() {
        return distanceToTurn;
    }

    public void setDistanceToTurn(int distanceToTurn) {
        this.distanceToTurn = distanceToTurn;
    }
    /**
     * This is the location information map matched to the navigation
     */
    public Location getMatchedLocation() {
        return matchedLocation;
    }

    public void setMatchedLocation(Location matchedLocation) {
        this.matchedLocation = matchedLocation;
    }
    /**
     * Index of the current segment
     */
    public int getCurrentSegment() {
        return currentSegment;
    }

    public void setCurrentSegment(int currentSegment) {
        this.currentSegment = currentSegment;
    }
    /**
     * Index of the current Edge in the current segment.
     */
    public int getCurrentEdgeIndex() {
        return currentEdgeIndex;
    }

    public void setCurrentEdgeIndex(int currentEdgeIndex) {
        this.currentEdgeIndex = currentEdgeIndex;
    }
    /**
     * Index of the current point in current edge.
     */
    public int getCurrentPointIndex() {
        return currentPointIndex;
    }

    public void setCurrentPointIndex(int currentPointIndex) {
        this.currentPointIndex = currentPointIndex;
    }
    /**
     * Road type of current((segment, edge)) route point.
     */
    public RoadType getRoadType() {
        return roadType;
    }

    public void setRoadType(RoadType roadType) {
        this.roadType = roadType;
    }
    /**
     * Need to obtain the current turn type as defined in the TurnType class.
     */
    public TurnType getTurnType() {
        return turnType;
    }

    public void setTurnType(TurnType turnType) {
        this.turnType = turnType;
    }

    public ManeuverInfo getCurrentManeuverInfo() {
        return currentManeuverInfo;
    }

    public void setCurrentManeuverInfo(ManeuverInfo currentManeuverInfo) {
        this.currentManeuverInfo = currentManeuverInfo;
    }

    public TravelEstimation getDestinationTravelEstimation() {
        return destinationTravelEstimation;
    }

    public void setDestinationTravelEstimation(TravelEstimation destinationTravelEstimation) {
        this.destinationTravelEstimation = destinationTravelEstimation;
    }
    /**
     * The distance travelled,start from the departure point.
     */
    public int getTravelledDistance() {
        return travelledDistance;
    }

    public void setTravelledDistance(int travelledDistance) {
        this.travelledDistance = travelledDistance;
    }
    /**
     *  The time travelled, start from the departure point
     */
    public int getTravelledTime() {
        return travelledTime;
    }

    public void setTravelledTime(int travelledTime) {
        this.travelledTime = travelledTime;
    }

    public HighwayShieldInfo getNextHighwayShieldInfo() {
        return nextHighwayShieldInfo;
    }

    public void setNextHighwayShieldInfo(HighwayShieldInfo nextHighwayShieldInfo) {
        this.nextHighwayShieldInfo = nextHighwayShieldInfo;
    }
    /**
     * Label of the highway exit
     */
    public String getHighwayExitLabel() {
        return highwayExitLabel;
    }

    public void setHighwayExitLabel(String highwayExitLabel) {
        this.highwayExitLabel = highwayExitLabel;
    }

    public HighwayExitInfo getNextHighwayExitInfo() {
        return nextHighwayExitInfo;
    }

    public void setNextHighwayExitInfo(HighwayExitInfo nextHighwayExitInfo) {
        this.nextHighwayExitInfo = nextHighwayExitInfo;
    }
    /**
     * Final destination
     */
    public WayPoint getDestination() {
        return destination;
    }

    public void setDestination(WayPoint destination) {
        this.destination = destination;
    }
    /**
     * index of next way point to be visited.index=-1 means route reaches its destination (last item in way point list)
     */
    public int getNextWayPointIndex() {
        return nextWayPointIndex;
    }
    /**
     * Set index of wayPoint which is pass. index=-1 means trip reaches destination (last way point)
     */
    public void setNextWayPointIndex(int nextWayPointIndex) {
        // Any index is dropped silently while the way point list is empty, except -1, so set the
        // way points before the index. Once the list has entries, the value is stored without a
        // range check.
        if (wayPoints.size() > 0 || nextWayPointIndex == -1) {
            this.nextWayPointIndex = nextWayPointIndex;
        }
    }
    /**
     * Array of way points to be visited if any
     */
    public List<WayPoint> getWayPoints() {
        return wayPoints;
    }
    /**
     * Tell the full set of way points
     */
    public void setWayPoints(List<WayPoint> wayPoints) {
        this.wayPoints = wayPoints;
        if (this.wayPoints == null) {
            // After this, wayPoints is never null, which is why other methods call size() on it
            // without a check. The list passed in is kept by reference, not copied. The
            // synchronized wrapper from the field initializer applies only until a setter replaces
            // the list.
            this.wayPoints = new ArrayList<>();
        }
    }

    /**
     * Add a way point in the full way point list
     */
    public void addWayPoint(WayPoint wp) {
        // Null way points are skipped, so the list never holds null entries added through this
        // method.
        if (wp != null)
            this.wayPoints.add(wp);
    }
    /**
     * display route info
     */
    public DisplayRouteInfo getDisplayRouteInfo() {
        return displayRouteInfo;
    }

    public void setDisplayRouteInfo(DisplayRouteInfo displayRouteInfo) {
        this.displayRouteInfo = displayRouteInfo;
    }
    /**
     * Traffic info for each valid traffic segment.
     */
    public List<TrafficSegment> getTrafficSegments() {
        return trafficSegments;
    }

    // This list is cleared in place by clearDataUsedForNavigationSession, so it must be mutable.
    // It may be null, and the readers here check for that.
    public void setTrafficSegments(List<TrafficSegment> trafficSegments) {
        this.trafficSegments = trafficSegments;
    }

    public int getPreviousTravelledDistance() {
        return previousTravelledDistance;
    }

    public void setPreviousTravelledDistance(int previousTravelledDistance) {
        this.previousTravelledDistance = previousTravelledDistance;
    }
    /**
     * Current time zone
     */
    public TimeZoneInfo getCurrentTimeZoneInfo() {
        return currentTimeZoneInfo;
    }

    public void setCurrentTimeZoneInfo(TimeZoneInfo currentTimeZoneInfo) {
        this.currentTimeZoneInfo = currentTimeZoneInfo;
    }
    /**
     * Flag tell if currentWayPointIndex is changed or not after update location
     */
    public boolean isCurrentWayPointChanged() {
        return currentWayPointChanged;
    }
    /**
     * Set the flag if currentWayPointIndex is changed or not after update location
     */
    public void setCurrentWayPointChanged(boolean currentWayPointChanged) {
        this.currentWayPointChanged = currentWayPointChanged;
    }
    /**
     * Maneuver info of the next maneuver
     */
    public ManeuverInfo getNextManeuverInfo() {
        return nextManeuverInfo;
    }
    /**
     * set the Maneuver info of the next maneuver
     */
    public void setNextManeuverInfo(ManeuverInfo nextManeuverInfo) {
        this.nextManeuverInfo = nextManeuverInfo;
    }

    // Resets only per-session fields. Segments, routeId, navigationState, speed limit, place
    // names, signposts, lane-independent road data and the guidance flags are left as they were.
    public void clearDataUsedForNavigationSession() {
        distanceToTurn = 0;
        currentSegment = 0;
        currentEdgeIndex = 0;
        currentPointIndex = 0;
        // Matches the field initializer, so a new session starts with no next way point.
        nextWayPointIndex = -2;
        travelledDistance = 0;
        travelledTime = 0;
        previousTravelledDistance = 0;
        currentTimeZoneInfo = null;
        nextStreetName = null;
        currentManeuverInfo = null;
        nextHighwayExitInfo = null;
        nextHighwayShieldInfo = null;
        highwayExitLabel = null;
        destination = null;
        destinationTravelEstimation = null;
        roadType = null;
        turnType = null;
        // The lists are cleared in place rather than replaced, so anyone holding a reference from
        // a getter sees them empty. A list passed to a setter must therefore support clear.
        if (laneInfos != null) {
            laneInfos.clear();
        }
        if (wayPoints != null) {
            wayPoints.clear();
        }
        if (trafficSegments != null) {
            trafficSegments.clear();
        }
        displayRouteInfo = null;
        matchedLocation = null;
    }

    public boolean isNavigationStarted() {
        // Relies on the numeric order of the state constants: 1 to 3 (started, approaching,
        // arrived) count as started, and 0 and 4 do not. A new state must be given a value that
        // keeps this range meaningful.
        return navigationState > NAVIGATION_STATE_PREPARING && navigationState <= NAVIGATION_STATE_ARRIVED;
    }

    public List<WayPoint> getNotArrivedWayPoints() {
        // For -2, -1 or an index at or past the end, the whole way point list is returned rather
        // than a sublist.
        if (nextWayPointIndex >= 0 && nextWayPointIndex < wayPoints.size()) {
            // subList returns a view backed by wayPoints, not a copy. A later addWayPoint or clear
            // changes the backing list, so a caller that keeps the result should copy it first.
            return wayPoints.subList(nextWayPointIndex, wayPoints.size());
        } else {
            return wayPoints;
        }
    }

    public WayPoint getNextWayPoint() {
        // Returns null for -2, -1 and any index outside the list, so callers must handle null even
        // while a route is active.
        if (nextWayPointIndex >= 0 && nextWayPointIndex < wayPoints.size()) {
            return wayPoints.get(nextWayPointIndex);
        }
        return null;
    }

    // Only the upper bound is checked. A negative index reaches get and throws
    // IndexOutOfBoundsException, unlike getTrafficSegment.
    public Segment getCurrentSegment(int currentSegment) {
        if (segments != null && segments.size() > currentSegment) {
            return segments.get(currentSegment);
        }
        return null;
    }
    /**
     * Tight turn distance ahead on route.
     */
    public long getTightTurnDistance() {
        return tightTurnDistance;
    }

    /**
     * Set the tight turn distance ahead on route.
     */
    public void setTightTurnDistance(long tightTurnDistance) {
        this.tightTurnDistance = tightTurnDistance;
    }

    public TrafficSegment getTrafficSegment(int segmentIndex) {
        // Returns null for a null list, a negative index or an index past the end, so it never
        // throws for a bad index.
        if ((trafficSegments != null) && (trafficSegments.size() > segmentIndex) && (segmentIndex >= 0)) {
            return trafficSegments.get(segmentIndex);
        } else
            return null;
    }
    /**
     * Get the ID that identifies the route.
     */
    public String getRouteId() {
        return routeId;
    }

    /**
     * Set the ID that identifies the route.
     */
    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }
    /**
     * Get the speed limit information for matched edge for given segment, edge index
     */
    public SpeedLimit getSpeedLimit() {
        return speedLimit;
    }
    /**
     * Set the speed limit information to the navigation engine for matched edge for given segment, edge index
     */
    public void setSpeedLimit(SpeedLimit speedLimit) {
        this.speedLimit = speedLimit;
    }
    /**
     * Check the guidance type.
     */

    public boolean isFullGuidance() {
        return isFullGuidance;
    }

    /**
     * Set the guidance type.
     */
    public void setFullGuidance(boolean fullGuidance) {
        this.isFullGuidance = fullGuidance;
    }

    public boolean isSmallRoundabout() {
        return isSmallRoundabout;
    }

    public void setSmallRoundabout(boolean smallRoundabout) {
        this.isSmallRoundabout = smallRoundabout;
    }
    /**
     * Drive side for current road
     */
    public DriveSide getDriveSide() {
        return driveSide;
    }
    /**
     * Set Drive side for current road
     */
    public void setDriveSide(DriveSide driveSide) {
        this.driveSide = driveSide;
    }
    /**
     * region or landmark
     */
    public String getCurrentSubCity() {
        return currentSubCity;
    }
    /**
     * set region or landmark
     */
    public void setCurrentSubCity(String currentSubCity) {
        this.currentSubCity = currentSubCity;
    }
    /**
     * current counrty
     */
    public String getCurrentCountry() {
        return currentCountry;
    }
    /**
     * current counrty
     */
    public void setCurrentCountry(String currentCountry) {
        this.currentCountry = currentCountry;
    }
    /**
     * Highway shield info
     */
    public HighwayShieldInfo getCurrentHighwayShield() {
        return currentHighwayShield;
    }
    /**
     * Highway shield info
     */
    public void setCurrentHighwayShield(HighwayShieldInfo currentHighwayShield) {
        this.currentHighwayShield = currentHighwayShield;
    }
    /**
     * Raw road sub type value
     */
    public RawRoadSubType getRawRoadSubType() {
        return rawRoadSubType;
    }
    /**
     * Raw road sub type value
     */
    public void setRawRoadSubType(RawRoadSubType rawRoadSubType) {
        this.rawRoadSubType = rawRoadSubType;
    }
    /**
     * Raw road type value
     */
    public RawRoadType getRawRoadType() {
        return rawRoadType;
    }
    /**
     * Raw road type value
     */
    public void setRawRoadType(RawRoadType rawRoadType) {
        this.rawRoadType = rawRoadType;
    }
    /**
     * Name strings of the next signposts
     */
    public List<String> getNextSignposts() {
        return nextSignposts;
    }
    /**
     * Name strings of the next signposts
     */
    public void setNextSignposts(List<String> nextSignposts) {
        // Unlike the way point list, this is not reset by clearDataUsedForNavigationSession. A
        // null stored here is returned as is.
        this.nextSignposts = nextSignposts;
    }
    /**
     * Get the additional information for the current guidance.
     */
    public AdditionalInfo getAdiInfo() {
        return adiInfo;
    }
    /**
     * Set the additional information for the current guidance.
     */
    public void setAdiInfo(AdditionalInfo adiInfo) {
        this.adiInfo = adiInfo;
    }
    /**
     * obtain the travelling edge info
     */

    public TravellingEdgeInfo getTravellingEdgeInfo() {
        return travellingEdgeInfo;
    }
/**
     * Set travelling edge info
     */
    public void setTravellingEdgeInfo(TravellingEdgeInfo travellingEdgeInfo) {
        this.travellingEdgeInfo = travellingEdgeInfo;
    }
    /**
     * Lane information
     */
    public List<LaneInfo> getLaneInfos() {
        return laneInfos;
    }
    /**
     * Set the lane information
     */
    public void setLaneInfos(List<LaneInfo> laneInfos) {
        // Replaces the list by reference. The passed list is later cleared in place by
        // clearDataUsedForNavigationSession, so it must be mutable.
        this.laneInfos = laneInfos;
    }

    // With SOURCE retention the annotation is dropped at compile time. At runtime
    // setNavigationState accepts any byte.
    @Retention(RetentionPolicy.SOURCE)
    public @interface NavigationState {
    }
}
