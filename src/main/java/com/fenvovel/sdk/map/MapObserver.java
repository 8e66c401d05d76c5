/*
 * Applies map setting changes and position updates to a MapView. Each notification carries a Byte
 * code naming what changed, and the handler reads the current value back from the map settings and
 * pushes it to the view. A notification from the route and navigation notifier instead moves the
 * vehicle marker to the newest matched or raw position. An orientation sensor feeds a cached
 * bearing that overrides the bearing of those positions. setMapView has to be called before any
 * notification arrives, because update dereferences mapView on every non-null call.
 */
package com.fenvovel.sdk.map;

import android.hardware.SensorManager;
import android.location.Location;

import com.fenvovel.map.engine.GLMapSurfaceView;
import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.sensors.OrientationSensor;
import com.fenvovel.sdk.sensors.SensorListener;

import java.util.Observable;
import java.util.Observer;

/**
 * this class was used to monitor the status of MapView.
 */
class MapObserver implements Observer, SensorListener {

	/**
	 * Codes 0 to 16 are the notification codes from the map settings object, compared against data
	 * only when that object is the sender.
	 */
	static final byte MAP_STYLE_CHANGED = 0;
	
	static final byte MAP_RENDER_MODE_CHANGED = 1;
	
	static final byte MAP_ZOOM_LEVEL_CHANGED = 2;
	
	static final byte MAP_SHOW_BUILDING_IN_3D_CHANGED = 3;
	
	static final byte MAP_INTERACTION_CHANGED = 4;
	
	static final byte MAP_MULTI_TOUCH_CHANGED = 5;
	
	static final byte MAP_ANIMATION_TIME_CHANGED = 6;
	
	static final byte MAP_SHOW_TRAFFIC_ENABLED = 7;
	
	static final byte MAP_SHOW_TERRAIN_CHANGED = 8;
	
	static final byte MAP_MIN_ZOOM_LEVEL_CHANGED = 9;
	
	static final byte MAP_MAX_ZOOM_LEVEL_CHANGED = 10;
	
	static final byte MAP_LANGUAGE_CHANGED = 11;
	
	static final byte MAP_HORIZONTAL_OFFSET_CHANGED = 12;
	
	static final byte MAP_VERTICAL_OFFSET_CHANGED = 13;
	
	static final byte MAP_CVP_ICON_CHANGED = 14;
	
	static final byte MAP_STATE_CHANGED = 15;
	
	static final byte MAP_ROTATE_HEADING = 16;
	
	/**
	 * These codes reuse values from the settings codes, so a code's meaning depends on which
	 * observable sent it.
	 */
	static final byte MATCHED_POSITION_CHANGED = 1;
	
	static final byte FPS_STATE_IDLE = 2;
	
	static final byte FPS_STATE_FOLLOW_VEHICLE = 3;
	
	static final byte LOCATION_UPDATED = 1;

	/**
	 * Created eagerly so heading rotation can start or stop recording at any later notification
	 * without a null check.
	 */
	private OrientationSensor orientationSensor = new OrientationSensor();

	/**
	 * Stays null until the first MAP_CVP_ICON_CHANGED, which is why the heading-rotation cases
	 * check it before updating the annotation.
	 */
	private CurrentPositionAnnotation currentPositionAnnotation;

	private MapView mapView;

	/**
	 * Latest sensor bearing; 0 means "no override", and it is reset to 0 when heading rotation is
	 * turned off.
	 */
	private float bearing;

	public MapObserver() {
		// Readings are delivered to onOrientationSensorUpdate on this instance once recording
		// starts.
		orientationSensor.setOrientationSensorDelay(SensorManager.SENSOR_DELAY_UI);
		orientationSensor.setSensorListener(this);
	}

	public void setMapView(MapView mapView) {
		this.mapView = mapView;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Null data is dropped here because the Byte cast and unboxing in the switches below would
		// throw on it.
		if (data == null) {
			return;
		}
		// Identity comparison against whatever settings object the view returns now; a
		// notification from any other settings instance is ignored.
		if (observable == mapView.getMapSettings()) {

			// Data must be a Byte; any other type fails this cast with a ClassCastException.
			switch ((Byte) data) {
			case MAP_STYLE_CHANGED:
				int mapStyle = mapView.getMapSettings().getMapStyle();
				// Styles other than day and night leave the current map color unchanged.
				if (mapStyle == MapSettings.MAP_STYLE_DAY) {
					mapView.setMapColor(GLMapSurfaceView.MapColor.day);
				} else if (mapStyle == MapSettings.MAP_STYLE_NIGHT) {
					mapView.setMapColor(GLMapSurfaceView.MapColor.night);
				}
				break;
			case MAP_RENDER_MODE_CHANGED:
				mapView.setRenderMode(mapView.getMapSettings().getRenderModeValue());
				break;
			case MAP_ZOOM_LEVEL_CHANGED:
				float zoomLevel = mapView.getMapSettings().getZoomLevel();
				// The stored time is in milliseconds and the view takes seconds, so for example
				// 500 becomes 0.5.
				float zoomLevelDuration = mapView.getMapSettings()
						.getZoomLevelAnimationTime() / 1000F;
				mapView.setZoomLevel(zoomLevel, zoomLevelDuration);
				break;
			case MAP_MIN_ZOOM_LEVEL_CHANGED:
				float min = mapView.getMapSettings().getMinZoomLevel();
				mapView.setMinZoomLevel(min);
				break;
			case MAP_MAX_ZOOM_LEVEL_CHANGED:
				float max = mapView.getMapSettings().getMaxZoomLevel();
				mapView.setMaxZoomLevel(max);
				break;
			case MAP_SHOW_BUILDING_IN_3D_CHANGED:
				boolean is3d = mapView.getMapSettings().isShowBuildingIn3D();
				if (is3d) {
					mapView.enable3DBuilding();
				} else {
					mapView.disable3DBuilding();
				}
				break;
			case MAP_MULTI_TOUCH_CHANGED:
				int mode = mapView.getMapSettings().getMultiTouchMode();
				int gesture = mapView.getMapSettings().getMultiTouchGesture();
				mapView.setMultiTouchGestureSet(gesture);
				mapView.setMultiTouchMode(mode);
				break;
			case MAP_ANIMATION_TIME_CHANGED:
				// the setting is in seconds, as the renderer takes it
				float animationTime = mapView.getMapSettings().getAnimationTime();
				mapView.setTransitionTime(animationTime);
				break;
			case MAP_INTERACTION_CHANGED:
				// Same milliseconds-to-seconds conversion, and the duration is passed whether
				// following or panning.
				float followUserPositionAnimationTime = mapView.getMapSettings()
						.getFollowUserPositionAnimationTime() / 1000F;
				if (mapView.getMapSettings().isFollowUserPosition()) {
					mapView.setInteractionMode(GLMapSurfaceView.InteractionMode.followVehicle,
							followUserPositionAnimationTime);
				} else {
					mapView.setInteractionMode(GLMapSurfaceView.InteractionMode.panAndZoom,
							followUserPositionAnimationTime);
				}
				break;
			case MAP_SHOW_TRAFFIC_ENABLED:
				boolean trafficIncident = mapView.getMapSettings()
						.isTrafficIncidentsEnabled();
				boolean trafficFlow = mapView.getMapSettings()
						.isTrafficFlowEnabled();
                // Traffic is enabled if either the incident or the flow flag is on; note
                // setTrafficLayer takes flow first and incidents second, the reverse of the order
                // read above.
                mapView.enableTraffic(trafficIncident | trafficFlow);
                mapView.setTrafficLayer(trafficFlow,trafficIncident);
				break;
			case MAP_SHOW_TERRAIN_CHANGED:
				boolean terrain = mapView.getMapSettings().isTerrainEnabled();
				if (terrain) {
					mapView.enableTerrain();
				} else {
					mapView.disableTerrain();
				}
				break;
			case MAP_LANGUAGE_CHANGED:
				mapView.setLanguage(mapView.getMapSettings().getLanguage());
				break;
			case MAP_HORIZONTAL_OFFSET_CHANGED:
				mapView.setMapViewHorizontalOffset(mapView.getMapSettings()
						.getMapHorizontalOffset());

				break;
			case MAP_VERTICAL_OFFSET_CHANGED:
				mapView.setMapViewVerticalOffset(mapView.getMapSettings()
						.getMapVerticalOffset());

				break;
			case MAP_CVP_ICON_CHANGED:
				// A new annotation is built from the configured view on each change, and its
				// rotation flag is copied from the heading-rotation setting.
				currentPositionAnnotation = new CurrentPositionAnnotation(
						mapView.getMapSettings().getCurrentVehiclePositionView(), mapView);
				currentPositionAnnotation.setIsRotated(mapView.getMapSettings().isEnableHeadingRotation());
				mapView.setVehicleMode(MapView.VEHICLE_MODE_SPRITE);
				mapView.setSpriteVehicleAnnotation(currentPositionAnnotation);
				break;
			case MAP_STATE_CHANGED:
				// The sensor is toggled only while heading rotation is enabled: pausing the map
				// stops recording and resuming restarts it.
				if(mapView.getMapSettings().isEnableHeadingRotation()){
					if(mapView.getMapSettings().isMapPaused()){
						orientationSensor.stopRecording();
					}else{
						orientationSensor.startRecording(InitialiseManager.getInstance().getContext());
					}
				}
				break;
			case MAP_ROTATE_HEADING:			
				// Enabling rotation starts the sensor and rotates the annotation; disabling stops
				// it and zeroes the bearing, so later positions keep their own bearing.
				if(mapView.getMapSettings().isEnableHeadingRotation()){
					orientationSensor.startRecording(InitialiseManager.getInstance().getContext());
					if (currentPositionAnnotation != null) {
						currentPositionAnnotation.setIsRotated(true);
						mapView.updateAnnotation(currentPositionAnnotation);
					}
				}else{
					orientationSensor.stopRecording();
					bearing = 0;
					if(currentPositionAnnotation != null){
						currentPositionAnnotation.setIsRotated(false);
						mapView.updateAnnotation(currentPositionAnnotation);
					}	
				}				
				break;
			}
		} else if (observable == InitialiseManager.getInstance()
				.getRouteAndNavigationNotifier()) {
			switch ((Byte) data) {
			case MATCHED_POSITION_CHANGED:
				// With the matched location type, the navigation engine's matched location is
				// preferred while navigation runs and one exists; the cached sensor bearing is not
				// applied on that path.
				if (mapView.getMapSettings().getLocationType() == MapSettings.LOCATION_TYPE_MATCHED) {
					if (NavigationManager.getInstance().getNavigationData()
							.isNavigationStarted()
							&& NavigationManager.getInstance()
									.getNavigationData().getMatchedLocation() != null) {
						mapView.setVehicleLocation(
								NavigationManager.getInstance()
										.getNavigationData()
										.getMatchedLocation(),
								true,
								mapView.getMapSettings().isShowAccuracyCircle(),
								false);
						LocationManager.getInstance().updateLocation(
								NavigationManager.getInstance()
										.getNavigationData()
										.getMatchedLocation());
					} else {
						// Fallback when navigation is not running or has no matched location yet;
						// a nonzero sensor bearing replaces the location's own.
						Location matchedLocation = LocationManager
								.getInstance().getMatchedPosition()
								.getMatchedLocation();
						if (bearing != 0) {
							matchedLocation.setBearing(bearing);
						}
						mapView.setVehicleLocation(
								matchedLocation,
								true,
								mapView.getMapSettings().isShowAccuracyCircle(),
								false);
						LocationManager.getInstance().updateLocation(
								matchedLocation);
					}
				} else {
					// Other location types show the raw vehicle location and, unlike the matched
					// path, do not pass it to LocationManager.
					Location location = LocationManager.getInstance()
							.getMatchedPosition().getVehicleLocation();
					if (bearing != 0) {
						location.setBearing(bearing);
					}
					mapView.setVehicleLocation(location, true, mapView
							.getMapSettings().isShowAccuracyCircle(), false);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onOrientationSensorUpdate(float bearing) {
		// Only caches the value; it is applied on the next matched position notification.
		if(bearing != this.bearing){
			this.bearing = bearing;
		}
	}
}
