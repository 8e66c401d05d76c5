package com.fenvovel.sdk.map;

import android.view.View;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.map.engine.GLMapSurfaceView;
import com.fenvovel.sdk.logging.Log;
import com.fenvovel.sdk.logshed.LogShedLogger;

import java.util.Observable;

/**
 * Setting class for map.
 * <ul>
 * <li>Set map style.</li>
 * <li>Set map orientation mode, by default is 3d.</li>
 * <li>Set whether display building in 3d, by default is false.</li>
 * </ul>
 * Use these methods to get more details:
 * <ul>
 * <li>setMapStyle(int mapStyle)</li>
 * <li>setOrientationMode(int mode)</li>
 * <li>setShowBuildingIn3D(boolean show)</li>
 * </ul>
 */
public class MapSettings extends Observable {
    /**
     * MapStyle constant.
     */
    public static final int MAP_STYLE_DAY = GLMapSurfaceView.MapColor.day.ordinal();

    /**
     * MapStyle constant.
     */
    public static final int MAP_STYLE_NIGHT = GLMapSurfaceView.MapColor.night.ordinal();

    /**
     * OrientationMode constant. Show map in 3D, the camera moves in perspective projection mode.
     */
    public static final int ORIENTATION_MODE_M3D = GLMapSurfaceView.RenderMode.m3d.ordinal();

    /**
     * OrientationMode constant. Show map in top view which means show map in 2D perspective.
     */
    public static final int ORIENTATION_MODE_M2D = GLMapSurfaceView.RenderMode.m2d.ordinal();

    /**
     * OrientationMode constant. Show map in north up mode.
     */
    public static final int ORIENTATION_MODE_M2D_NORTH_UP = GLMapSurfaceView.RenderMode.m2dNorthUp.ordinal();

    /**
     * OrientationMode constant. Show map in heading up mode.
     */
    public static final int ORIENTATION_MODE_M2D_HEADING_UP = GLMapSurfaceView.RenderMode.m2dHeadingUp.ordinal();

    /**
     * OrientationMode constant. Show map in 3D heading up mode.
     */
    public static final int ORIENTATION_MODE_M3D_HEADING_UP = GLMapSurfaceView.RenderMode.m3dHeadingUp.ordinal();

    /**
     * OrientationMode constant. Show map in 3D north up mode.
     */
    public static final int ORIENTATION_MODE_M3D_NORTH_UP = GLMapSurfaceView.RenderMode.m3dNorthUp.ordinal();

    /**
     * LocationType constant. Show real position.
     */
    public static final int LOCATION_TYPE_REAL = 0;
    /**
     * LocationType constant. Show on-path position.
     */
    public static final int LOCATION_TYPE_MATCHED = 1;

    /**
     * The min zoom level of map.
     */
    public static final float MIN_ZOOM_LEVEL = 0.f;
    /**
     * The max zoom level of map.
     */
    public static final float MAX_ZOOM_LEVEL = 18.f;
    /**
     * The default zoom level of map.
     */
    protected static final float DEFAULT_ZOOM_LEVEL = 6.f;
    /**
     * The default animation time is 0.5f.
     */
    protected static final float DEFAULT_ANIMATION_TIME = 0.5f;

    /**
     * Bit flags of the multi touch mode and gesture.
     */
    private static final int MULTI_TOUCH_ZOOM = 1;
    /**
     * Each flag is its own bit, so updateMultiTouchValuesOnMap can OR any mix of them into one
     * int.
     */
    private static final int MULTI_TOUCH_PAN = 2;
    private static final int MULTI_TOUCH_ROTATE = 4;
    private static final int MULTI_TOUCH_TILT = 8;

    /**
     * The multiTouch settings.
     */
    private boolean rotatingEnabled;
    private boolean zoomingEnabled;
    private boolean panningEnabled;
    private boolean tiltingEnabled;
    /**
     * Whether show traffic flow on the map, the default value is true.
     */
    private boolean showTrafficFlow = true;
    /**
     * The type of the position shown on the map.
     */
    private int locationType = -1;
    /**
     * Update the heading of current position.
     */
    private boolean enableHeadingRotation;
    /**
     * More gesture type for multi touch settings.
     */
    private int multiTouchGesture;
    /**
     * Multi touch mode represent which types touch is enabled.
     */
    private int multiTouchMode;
    /**
     * Whether the map follows the GPS position or not, the default value is false.
     */
    private boolean followUserPosition;
    /**
     * The time indicate how long the center will move to GPS position. Time is in milliseconds
     */
    private float followUserPositionAnimationTime = 500;
    /**
     * Mode change will influence the demonstration of camera,also has relation to the view of the camera
     */
    private int orientationMode = -1;
    /**
     * The map style, day or night.
     */
    private int mapStyle = -1;
    /**
     * The default zoom level starting from 0 to 18.0, which will influence why level map will show
     */
    private float zoomLevel;

    /**
     * The minimum zoom level
     */
    private float minZoomLevel = -1;

    /**
     * The maximum zoom level
     */
    private float maxZoomLevel = -1;
    /**
     * The default value is false, to show a 2D building.
     */
    private boolean showBuildingIn3D;

    private boolean showTerrain;
    /**
     * Whether show traffic incidents on the map, the default value is true.
     */
    private boolean showTrafficIncidents = true;
    /**
     * The time used for the animations. In seconds.
     */
    private float animationTime;
    /**
     * Language string displaying on the map.
     */
    private String language;

    private double mapHorizontalOffset;

    private double mapVerticalOffset;

    private LayerContext landmarkContext;

    private View currentVehicleView;

    private boolean showAccuracyCircle;

    private boolean isMapPaused;

    /**
     * Set only by setZoomLevel(float, float), and read by observers after code 2.
     */
    private float zoomLevelAnimationTime;

    protected float getZoomLevelAnimationTime() {
        return zoomLevelAnimationTime;
    }

    /**
     * The time indicate how long the center will move to GPS position. Time is in milliseconds
     */
    public float getFollowUserPositionAnimationTime() {
        return followUserPositionAnimationTime;
    }

    /**
     * Only stores the value, in milliseconds, and no observer is notified.
     */
    public void setFollowUserPositionAnimationTime(float followUserPositionAnimationTime) {
        if (this.followUserPositionAnimationTime != followUserPositionAnimationTime) {
            this.followUserPositionAnimationTime = followUserPositionAnimationTime;
        }
    }

    /**
     * Update the heading of current position.
     * Default value is false.
     *
     * @return current state in function of update current heading
     * @see #setEnableHeadingRotation(boolean)
     */
    public boolean isEnableHeadingRotation() {
        return enableHeadingRotation;
    }

    /**
     * Set flag to active or not the update of current heading.
     * <br/>By default this function is disable.
     *
     * @param enableHeadingRotation the flag which execute or not current heading update.
     */
    public void setEnableHeadingRotation(boolean enableHeadingRotation) {
        if (this.enableHeadingRotation != enableHeadingRotation) {
            this.enableHeadingRotation = enableHeadingRotation;
            // setChanged must come before notifyObservers, because Observable delivers only when
            // the changed flag is set and then clears it. The byte tells observers which setting
            // changed, here 16.
            setChanged();
            notifyObservers(MapObserver.MAP_ROTATE_HEADING);
        }
    }

    protected boolean isMapPaused() {
        return isMapPaused;
    }

    /**
     * Notifies with code 15 on every call, even when the paused state is unchanged.
     */
    protected void setMapPaused(boolean mapPaused) {
        this.isMapPaused = mapPaused;
        setChanged();
        notifyObservers(MapObserver.MAP_STATE_CHANGED);
    }

    /**
     * The type of the position
     */
    public int getLocationType() {
        return locationType;
    }


    /**
     * Set position type on map.
     *
     * @param locationType The type of the position
     */
    public void setLocationType(int locationType) {
        // Only the stored value changes, and no observer is notified. It stays -1 until first set,
        // which matches neither LOCATION_TYPE constant.
        if (this.locationType != locationType) {
            this.locationType = locationType;
        }
    }

    /**
     * The tilting
     */
    public boolean isTiltingEnabled() {
        return tiltingEnabled;
    }

    /**
     * Set enable tilting on map.
     *
     * @param tiltingEnabled The enable tilting
     */
    public void setTiltingEnabled(boolean tiltingEnabled) {
        if (this.tiltingEnabled != tiltingEnabled) {
            this.tiltingEnabled = tiltingEnabled;
            updateMultiTouchValuesOnMap();
        }
    }

    /**
     * Get the map follows the GPS position or not.
     * The default value is false.
     */
    public boolean isFollowUserPosition() {
        return followUserPosition;
    }

    /**
     * Set the map follows the GPS position or not.
     * The default value is false.
     */
    public void setFollowUserPosition(boolean followUserPosition) {
        if (this.followUserPosition != followUserPosition) {
            this.followUserPosition = followUserPosition;
            setChanged();
            notifyObservers(MapObserver.MAP_INTERACTION_CHANGED);
        }
    }

    public boolean isShowAccuracyCircle() {
        return showAccuracyCircle;
    }

    /**
     * Set whether show accuracy circle on map or not.
     * The default value is false.
     */
    public void setShowAccuracyCircle(boolean showAccuracyCircle) {
        this.showAccuracyCircle = showAccuracyCircle;
    }

    /**
     * If zoomed or not.
     */
    public boolean isZoomingEnabled() {
        return zoomingEnabled;
    }

    /**
     * Set enable zooming on map.
     *
     * @param zoomingEnabled zoomed or not
     */
    public void setZoomingEnabled(boolean zoomingEnabled) {
        if (this.zoomingEnabled != zoomingEnabled) {
            this.zoomingEnabled = zoomingEnabled;
            updateMultiTouchValuesOnMap();
        }
    }

    /**
     * Set the multi-touch values on the map, depending on the boolean values from the MapSettings Object.
     */
    private void updateMultiTouchValuesOnMap() {
        // Both masks are rebuilt from zero, so a flag that was turned off drops out. For example,
        // zooming plus tilting gives 1 | 8 = 9, the same value for mode and gesture.
        multiTouchMode = 0;
        multiTouchGesture = 0;
        if (zoomingEnabled) {
            multiTouchMode = multiTouchMode | MULTI_TOUCH_ZOOM;
            multiTouchGesture = multiTouchGesture | MULTI_TOUCH_ZOOM;
        }
        if (panningEnabled) {
            multiTouchMode = multiTouchMode | MULTI_TOUCH_PAN;
            multiTouchGesture = multiTouchGesture | MULTI_TOUCH_PAN;
        }
        if (tiltingEnabled) {
            multiTouchMode = multiTouchMode | MULTI_TOUCH_TILT;
            multiTouchGesture = multiTouchGesture | MULTI_TOUCH_TILT;
        }
        if (rotatingEnabled) {
            multiTouchMode = multiTouchMode | MULTI_TOUCH_ROTATE;
            multiTouchGesture = multiTouchGesture | MULTI_TOUCH_ROTATE;
        }
        // Code 5 is sent on every rebuild. The setters call this only when their flag actually
        // changes.
        setChanged();
        notifyObservers(MapObserver.MAP_MULTI_TOUCH_CHANGED);
    }

    /**
     * If panned or not.
     */
    public boolean isPanningEnabled() {
        return panningEnabled;
    }

    /**
     * Set enable scrolling on map.
     *
     * @param panningEnabled panned or not
     */
    public void setPanningEnabled(boolean panningEnabled) {
        if (this.panningEnabled != panningEnabled) {
            this.panningEnabled = panningEnabled;
            updateMultiTouchValuesOnMap();
        }
    }

    /**
     * If rotated or not.
     */
    public boolean isRotatingEnabled() {
        return rotatingEnabled;
    }

    /**
     * Set enable rotating on map.
     *
     * @param rotatingEnabled rotated or not
     */
    public void setRotatingEnabled(boolean rotatingEnabled) {
        if (this.rotatingEnabled != rotatingEnabled) {
            this.rotatingEnabled = rotatingEnabled;
            updateMultiTouchValuesOnMap();
        }
    }

    /**
     * The default zoom level starting from 0 to 18.0, which will influence why level map will show
     */
    public float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Stores the level with no range check and no notification, unlike setZoomLevel(float, float).
     */
    protected void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    /**
     * Set zoom level, within the current minimum and maximum zoom level.
     *
     * @param zoomLevel zoom level
     * @param animationTime the animation time of the zoom change
     */
    public void setZoomLevel(float zoomLevel, float animationTime) {
        // The bounds are the current minimum and maximum, and both are -1 until set, so before
        // that only -1 passes. An out-of-range value leaves both the level and
        // zoomLevelAnimationTime unchanged and only logs a warning.
        if (getMinZoomLevel() <= zoomLevel && zoomLevel <= getMaxZoomLevel()) {
            this.zoomLevel = zoomLevel;
            this.zoomLevelAnimationTime = animationTime;
            setChanged();
            notifyObservers(MapObserver.MAP_ZOOM_LEVEL_CHANGED);
        } else {
            Log.log(LogEnum.LogPriority.warn, Log.MODULE_SDK, MapSettings.class, "zoom level cannot be lower than 0.0 and higher than 18.0");
        }
    }

    /**
     * Language string displaying on the map.
     * <p>
     * The string must be IETF BCP 47 format, like en-GB, sta-US.
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Set language string displaying on the map.
     * <p>
     * The string must be IETF BCP 47 format, like en-GB, sta-US.
     * E.g. the setLanguage("en-GB") return English labels on map.
     * </p>
     */
    public void setLanguage(String language) {
        // Notifies with code 11 on every call, including for an equal or null string.
        this.language = language;
        setChanged();
        notifyObservers(MapObserver.MAP_LANGUAGE_CHANGED);
    }

    /**
     * @return the map horizontal center position
     */
    public double getMapHorizontalOffset() {
        return mapHorizontalOffset;
    }

    /**
     * Set the horizontal center position of the map.
     */
    public void setMapHorizontalOffset(double mapHorizontalOffset) {
        // Code 12 goes out on every call, and equal values are not filtered.
        this.mapHorizontalOffset = mapHorizontalOffset;
        setChanged();
        notifyObservers(MapObserver.MAP_HORIZONTAL_OFFSET_CHANGED);
    }

    /**
     * @return the map vertical center position
     */
    public double getMapVerticalOffset() {
        return mapVerticalOffset;
    }

    /**
     * Set the vertical center position of the map.
     */
    public void setMapVerticalOffset(double mapVerticalOffset) {
        // Code 13 goes out on every call, and equal values are not filtered.
        this.mapVerticalOffset = mapVerticalOffset;
        setChanged();
        notifyObservers(MapObserver.MAP_VERTICAL_OFFSET_CHANGED);
    }

    /**
     * @return the min zoom level
     * @see #setMinZoomLevel(float minZoomLevel)
     */
    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    /**
     * Set the minimum value of the map zoom level.
     * <p>
     * The minimum zoom level can range from zero to the maximum zoom level.
     * </p>
     */
    public void setMinZoomLevel(float minZoomLevel) {
        // Accepted only if it differs from the current value, is not negative, and does not exceed
        // the current maximum. The maximum starts at -1, so no minimum is accepted until
        // setMaxZoomLevel has run. Rejected values are dropped without any log or notification.
        if (this.minZoomLevel != minZoomLevel && minZoomLevel >= 0 && minZoomLevel <= getMaxZoomLevel()) {
            this.minZoomLevel = minZoomLevel;
            setChanged();
            notifyObservers(MapObserver.MAP_MIN_ZOOM_LEVEL_CHANGED);
        }
    }

    /**
     * @return the max zoom level
     * @see #setMaxZoomLevel(float maxZoomLevel)
     */
    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    /**
     * Set the maximum value of the map zoom level.
     * <p/>
     * The maximum zoom level can range from the minimum zoom level to 18.0.
     */
    public void setMaxZoomLevel(float maxZoomLevel) {
        // Accepted only if it differs from the current value, is at most MAX_ZOOM_LEVEL (18), and
        // is not below the current minimum. While the minimum is still -1, any value from -1 to 18
        // passes, for example 15. After setMinZoomLevel(5), a call with 4 is ignored without
        // notice.
        if (this.maxZoomLevel != maxZoomLevel && maxZoomLevel <= MAX_ZOOM_LEVEL && maxZoomLevel >= getMinZoomLevel()) {
            this.maxZoomLevel = maxZoomLevel;
            setChanged();
            notifyObservers(MapObserver.MAP_MAX_ZOOM_LEVEL_CHANGED);
        }
    }

    /**
     * Get map style.
     */
    public int getMapStyle() {
        return mapStyle;
    }

    /**
     * Set map style.
     */
    public void setMapStyle(int mapStyle) {
        // Starts at -1, so the first call with either style constant always logs and notifies with
        // code 0.
        if (this.mapStyle != mapStyle) {
            this.mapStyle = mapStyle;
            LogShedLogger.logMapStyle(mapStyle);
            setChanged();
            notifyObservers(MapObserver.MAP_STYLE_CHANGED);
        }
    }

    /**
     * Get more gesture type for multi touch settings on map.
     */
    protected int getMultiTouchGesture() {
        return multiTouchGesture;
    }

    /**
     * Get multi touch mode.
     */
    protected int getMultiTouchMode() {
        return multiTouchMode;
    }

    /**
     * Get orientation mode.
     *
     * @return The value of orientation mode
     */
    public int getOrientationMode() {
        return orientationMode;
    }

    /**
     * Set orientation mode on the map.
     *
     * @param renderMode The mode
     */
    public void setOrientationMode(int renderMode) {
        // Values are not checked against the ORIENTATION_MODE constants. Starting from -1, the
        // first real mode always notifies with code 1.
        if (this.orientationMode != renderMode) {
            this.orientationMode = renderMode;
            LogShedLogger.logOrientationMode(renderMode);
            setChanged();
            notifyObservers(MapObserver.MAP_RENDER_MODE_CHANGED);
        }
    }

    /**
     * @return the building 3D or not
     */
    public boolean isShowBuildingIn3D() {
        return showBuildingIn3D;
    }

    /**
     * Set building in 3D.
     *
     * @param showBuildingIn3D true or false
     */
    public void setShowBuildingIn3D(boolean showBuildingIn3D) {
        if (this.showBuildingIn3D != showBuildingIn3D) {
            this.showBuildingIn3D = showBuildingIn3D;
            LogShedLogger.logBuildingIn3DModeSetting(showBuildingIn3D);
            setChanged();
            notifyObservers(MapObserver.MAP_SHOW_BUILDING_IN_3D_CHANGED);
        }
    }

    public void setShowTerrain(boolean showTerrain) {
        if (this.showTerrain != showTerrain) {
            this.showTerrain = showTerrain;
            // The change is logged before observers receive code 8.
            LogShedLogger.logTerrainSetting(showTerrain);
            setChanged();
            notifyObservers(MapObserver.MAP_SHOW_TERRAIN_CHANGED);
        }
    }

    /**
     * Get transition time between two scales, Animation time in s.
     */
    public float getAnimationTime() {
        return animationTime;
    }

    /**
     * Set transition time between two scales, in seconds.
     */
    public void setAnimationTime(float animationTime) {
        // Notifies with code 6 on every call. The value is in seconds, whereas
        // followUserPositionAnimationTime is in milliseconds.
        this.animationTime = animationTime;
        setChanged();
        notifyObservers(MapObserver.MAP_ANIMATION_TIME_CHANGED);
    }

    /**
     * Set traffic incidents' visibility.
     *
     * @param trafficIncidents true or false.
     */
    public void setShowTrafficIncidents(boolean trafficIncidents) {
        if (showTrafficIncidents != trafficIncidents) {
            // Shares code 7 with traffic flow, so an observer cannot tell from the code which flag
            // changed and has to read both.
            showTrafficIncidents = trafficIncidents;
            LogShedLogger.logTrafficIncidents(trafficIncidents);
            setChanged();
            notifyObservers(MapObserver.MAP_SHOW_TRAFFIC_ENABLED);
        }
    }

    /**
     * Determine if traffic incidents visibility or not.
     */
    public boolean isTrafficIncidentsEnabled() {
        return showTrafficIncidents;
    }

    /**
     * Set traffic flow's visibility.
     *
     * @param trafficFlow true or false.
     */
    public void setShowTrafficFlow(boolean trafficFlow) {
        if (showTrafficFlow != trafficFlow) {
            // Same code 7 as traffic incidents.
            showTrafficFlow = trafficFlow;
            LogShedLogger.logTrafficFlow(trafficFlow);
            setChanged();
            notifyObservers(MapObserver.MAP_SHOW_TRAFFIC_ENABLED);
        }
    }

    /**
     * Determine if traffic flow visibility or not.
     */
    public boolean isTrafficFlowEnabled() {
        return showTrafficFlow;
    }

    public boolean isTerrainEnabled() {
        return showTerrain;
    }

    public LayerContext getLandmarkContext() {
        return landmarkContext;
    }

    public void setLandmarkContext(LayerContext landmarkContext) {
        this.landmarkContext = landmarkContext;
    }

    /**
     * Maps the stored int back to the engine enum. -1 (never set), or any value outside the
     * constants, falls through to m3d. The constants are RenderMode ordinals, so this mapping
     * holds only while they come from the same enum.
     */
    protected GLMapSurfaceView.RenderMode getRenderModeValue() {
        if (orientationMode == ORIENTATION_MODE_M2D) {
            return GLMapSurfaceView.RenderMode.m2d;
        } else if (orientationMode == ORIENTATION_MODE_M2D_HEADING_UP) {
            return GLMapSurfaceView.RenderMode.m2dHeadingUp;
        } else if (orientationMode == ORIENTATION_MODE_M2D_NORTH_UP) {
            return GLMapSurfaceView.RenderMode.m2dNorthUp;
        } else if (orientationMode == ORIENTATION_MODE_M3D) {
            return GLMapSurfaceView.RenderMode.m3d;
        } else if (orientationMode == ORIENTATION_MODE_M3D_HEADING_UP) {
            return GLMapSurfaceView.RenderMode.m3dHeadingUp;
        } else if (orientationMode == ORIENTATION_MODE_M3D_NORTH_UP) {
            return GLMapSurfaceView.RenderMode.m3dNorthUp;
        }
        return GLMapSurfaceView.RenderMode.m3d;
    }

    protected View getCurrentVehiclePositionView(){
        return currentVehicleView;
    }

    /**
     * Set the vehicle icon from a custom user view.
     */
    public void setCurrentVehiclePositionIconFromView(View view) {
        // Notifies with code 14 on every call, and a null view is stored and passed on as is.
        this.currentVehicleView = view;
        setChanged();
        notifyObservers(MapObserver.MAP_CVP_ICON_CHANGED);
    }

    /**
     * Sends code 14 again with the stored view, so observers repeat the icon setup even though the
     * view is unchanged.
     */
    protected void reAddCurrentVehiclePositionView() {
        setCurrentVehiclePositionIconFromView(this.currentVehicleView);
    }

    /**
     * -1 (never set) counts as not 2D, which agrees with the m3d fallback in getRenderModeValue.
     */
    protected boolean isOrientationMode2D(){
        return orientationMode == ORIENTATION_MODE_M2D || orientationMode == ORIENTATION_MODE_M2D_HEADING_UP || orientationMode == ORIENTATION_MODE_M2D_NORTH_UP;
    }
}
