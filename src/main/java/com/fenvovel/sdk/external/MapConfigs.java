/*
 * A process-wide holder of map display settings: visibility flags, default zoom and location,
 * rendering and interaction mode indexes and view offsets. Each setter only stores its value and
 * each getter returns it, with no checks; the defaults come from the field initialisers.
 */
package com.fenvovel.sdk.external;

import android.location.Location;

/**
 * Values set here last for the life of the process, since the singleton is never reset.
 */
public class MapConfigs {

    /**
     * Routes, traffic highlight and traffic incidents start shown; the other flags start false.
     */
    private boolean showRoutes = true;
    private boolean showAdditionalInfo;
    private boolean showMapScale;
    private boolean showLandmarks;
    private boolean showSky;
    private boolean showTrafficHighlight = true;
    private boolean showTrafficIncidents = true;
    /**
     * Default zoom starts at 5.
     */
    private float defaultZoomLevel = 5F;
    /**
     * Stays null until setDefaultLocation is called.
     */
    private Location defaultLocation;
    /**
     * Indexes start at 2 and 1; their meaning is defined wherever they are read.
     */
    private int renderingModeIndex = 2;
    private int  interactionModeIndex = 1;
    /**
     * Vertical offset defaults to 0.05 and horizontal to 0.0.
     */
    private double verticalOffset = 0.05;
    private double horizontalOffset = 0.0;
    public static final double DEFAULT_LATITUDE = 37.384176;
    public static final double DEFAULT_LONGITUDE = -122.010206;

    private static MapConfigs instance;

    /**
     * Creates the instance on first call with no locking, so first use should happen on one
     * thread.
     */
    public static MapConfigs getInstance() {
        if(instance == null) {
            instance = new MapConfigs();
        }

        return instance;
    }

    /**
     * Private so getInstance is the only way to get an instance.
     */
    private MapConfigs() {}

    public void showRoutes(boolean showRouteOnMap) {
        this.showRoutes = showRouteOnMap;
    }

    public boolean areRoutesShown() {
        return showRoutes;
    }

    public void showAdditionalInfo(boolean showAdditionalInfo) {
        this.showAdditionalInfo = showAdditionalInfo;
    }

    public boolean isAdditionalInfoShown() {
        return showAdditionalInfo;
    }

    public void showMapScale(boolean showScale) {
        this.showMapScale = showScale;
    }

    public boolean isMapScaleShown() {
        return showMapScale;
    }

    public void showLandmarks(boolean showLandmark) {
        this.showLandmarks = showLandmark;
    }

    public boolean areLandmarksShown() {
        return showLandmarks;
    }

    public void showSky(boolean showSky) {
        this.showSky = showSky;
    }

    public boolean isSkyShown() {
        return showSky;
    }

    public boolean isTrafficHighlightShown() {
        return showTrafficHighlight;
    }

    public void showTrafficHighlight(boolean showTrafficHighlight) {
        this.showTrafficHighlight = showTrafficHighlight;
    }

    public boolean areTrafficIncidentsShown() {
        return showTrafficIncidents;
    }

    public void showTrafficIncidents(boolean showIncidents) {
        this.showTrafficIncidents = showIncidents;
    }

    public void setRenderingMode(int renderingMode) {
         this.renderingModeIndex = renderingMode;
    }

    public int getRenderingMode() {
        return this.renderingModeIndex;
    }

    public void setInteractionMode(int interactionMode) {
        this.interactionModeIndex = interactionMode;
    }

    public int getInteractionMode() {
        return this.interactionModeIndex;
    }

    /**
     * Stores the reference given, which may be null.
     */
    public void setDefaultLocation(Location location) {
        this.defaultLocation = location;
    }

    public Location getDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultZoomLevel(float zoomLevel) {
        this.defaultZoomLevel = zoomLevel;
    }

    public float getDefaultZoomLevel() {
        return this.defaultZoomLevel;
    }

    public void setVerticalOffset(double verticalOffset) {
        this.verticalOffset = verticalOffset;
    }

    public double getVerticalOffset() {
        return this.verticalOffset;
    }

    public void setHorizontalOffset(double horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
    }

    public double getHorizontalOffset() {
        return this.horizontalOffset;
    }
}
