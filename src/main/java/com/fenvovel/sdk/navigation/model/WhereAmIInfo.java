/*
 * Holds one location snapshot: the current edge, the current street and its sub-city, city, state
 * and country, the raw road type and subtype, the names of the streets ahead and behind, and the
 * distances to the next and previous intersections. Each field has a getter and setter that store
 * and return values exactly as given, with no checks. Reference fields stay null and the two
 * distances stay 0 until a setter is called.
 */
package com.fenvovel.sdk.navigation.model;

import java.util.List;

/**
 * It represents the client's whereAmI information for current location.
 */
public class WhereAmIInfo {

  private EdgeIdInfo edgeIdInfo;
  private String currentStreetName;
  private String currentSubCity;
  private String currentCity;
  private String currentState;
  private String currentCountry;
  private RawRoadType currentRawRoadType;
  private RawRoadSubType currentRawRoadSubType;
  /**
   * Setters keep the caller's list reference, so later changes to that list show up here; a null
   * list is kept as null.
   */
  private List<String> nextStreetsName;
  private List<String> previousStreetsName;
  /**
   * Both distances read 0 when never set, so a stored 0 cannot be told apart from a missing value.
   */
  private int nextIntersectionDistance;
  private int previousIntersectionDistance;

  public EdgeIdInfo getEdgeIdInfo() {
    return edgeIdInfo;
  }

  public void setEdgeIdInfo(EdgeIdInfo edgeIdInfo) {
    this.edgeIdInfo = edgeIdInfo;
  }

  public String getCurrentStreetName() {
    return currentStreetName;
  }

  public void setCurrentStreetName(String currentStreetName) {
    this.currentStreetName = currentStreetName;
  }

  public String getCurrentSubCity() {
    return currentSubCity;
  }

  public void setCurrentSubCity(String currentSubCity) {
    this.currentSubCity = currentSubCity;
  }

  public String getCurrentCity() {
    return currentCity;
  }

  public void setCurrentCity(String currentCity) {
    this.currentCity = currentCity;
  }

  public String getCurrentState() {
    return currentState;
  }

  public void setCurrentState(String currentState) {
    this.currentState = currentState;
  }

  public String getCurrentCountry() {
    return currentCountry;
  }

  public void setCurrentCountry(String currentCountry) {
    this.currentCountry = currentCountry;
  }

  public RawRoadType getCurrentRawRoadType() {
    return currentRawRoadType;
  }

  public void setCurrentRawRoadType(RawRoadType currentRawRoadType) {
    this.currentRawRoadType = currentRawRoadType;
  }

  public RawRoadSubType getCurrentRawRoadSubType() {
    return currentRawRoadSubType;
  }

  public void setCurrentRawRoadSubType(RawRoadSubType currentRawRoadSubType) {
    this.currentRawRoadSubType = currentRawRoadSubType;
  }

  public List<String> getNextStreetsName() {
    return nextStreetsName;
  }

  /**
   * Stores the reference without copying, so the caller and this object share one list.
   */
  public void setNextStreetsName(List<String> nextStreetsName) {
    this.nextStreetsName = nextStreetsName;
  }

  public List<String> getPreviousStreetsName() {
    return previousStreetsName;
  }

  public void setPreviousStreetsName(List<String> previousStreetsName) {
    this.previousStreetsName = previousStreetsName;
  }

  public int getNextIntersectionDistance() {
    return nextIntersectionDistance;
  }

  public void setNextIntersectionDistance(int nextIntersectionDistance) {
    this.nextIntersectionDistance = nextIntersectionDistance;
  }

  public int getPreviousIntersectionDistance() {
    return previousIntersectionDistance;
  }

  public void setPreviousIntersectionDistance(int previousIntersectionDistance) {
    this.previousIntersectionDistance = previousIntersectionDistance;
  }
}
