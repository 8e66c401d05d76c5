package com.fenvovel.sdk.map;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.GLMapAnnotation;
import com.fenvovel.map.engine.GLMapListener;
import com.fenvovel.map.engine.GLMapSurfaceView;
import com.fenvovel.map.engine.LandmarkDataService;
import com.fenvovel.map.engine.MapSelectedPickable;
import com.fenvovel.map.vo.GLMapRoute;
import com.fenvovel.sdk.exception.InitialiseException;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.Point;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.ScreenPoint;
import com.fenvovel.sdk.storage.StorageManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Render map and annotations.
 */
public class MapView extends GLMapSurfaceView implements GLMapListener {

    /**
     * These int constants are enum ordinals, so their values follow the declaration order of
     * MapLoadStatus and RouteRenderStyle; reordering an enum changes the public ints.
     */
    public static final int MAP_LOAD_STATUS_CREATE_RENDER = MapLoadStatus.createRender.ordinal();
    public static final int MAP_LOAD_STATUS_RESIZE_RENDER = MapLoadStatus.resizeRender.ordinal();
    public static final int MAP_LOAD_STATUS_START_RENDER = MapLoadStatus.startRender.ordinal();
    public static final int ROUTE_RENDER_STYLE_PLANNING = RouteRenderStyle.routePlanning.ordinal();
    public static final int ROUTE_RENDER_STYLE_SUMMARY = RouteRenderStyle.routeSummary.ordinal();
    public static final int ROUTE_RENDER_STYLE_ALTERNATE = RouteRenderStyle.routeAlternate.ordinal();

    /**
     * Each value is a VehicleMode ordinal; setVehicleMode maps these ints back to the enum.
     */
    public static final int VEHICLE_MODE_SPRITE = VehicleMode.sprite.ordinal();
    public static final int VEHICLE_MODE_CAR = VehicleMode.car.ordinal();
    public static final int VEHICLE_MODE_DISABLED = VehicleMode.disable.ordinal();

    // default style key of the route line
    public static final String ROUTE_STYLE = "route.routeA";


    /**
     * Created in initMapSetting from every constructor, so it is non-null once construction
     * finishes.
     */
    private MapSettings mapSettings;
    /**
     * observer forwarding map settings and navigation changes to this view
     */
    private MapObserver mapObserver;
    /**
     * listener which get called the callback methods
     */
    private MapListener mapListener;
    /**
     * the raw screen point of the last user touch
     */
    private ScreenPoint screenPoint;
    /**
     * compass angle rotated last time
     */
    private float lastRotationAngle;


    /**
     * constructor with context
     * @param context context
     */
    public MapView(final Context context) {
        // Settings and observers are wired at construction, before initMap, so settings can be
        // changed before the engine starts.
        super(context);
        initMapSetting();
    }

    /**
     * constructor with 2 params
     * @param context context
     * @param attrs attrs
     */
    public MapView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initMapSetting();
    }
    /**
     * destroy map
     */
    public static void destroyMap() {
        // Static, so it is not tied to any one MapView instance: every view is released, and so
        // are their observers on the shared notifier.
        GLMapSurfaceView.onDestroy();
        InitialiseManager.getInstance().getRouteAndNavigationNotifier().deleteObservers();
    }

    /**
     * show or hide FPS(Frame Per Second)
     * @param showFps show or hide
     */
    @Override
    public void enableFpsDisplay(boolean showFps) {
        super.enableFpsDisplay(showFps);
    }


    /**
     * initialize the map setting
     */
    private void initMapSetting() {
        // The observer gets its view before it is registered, so notifications reaching it already
        // have a target.
        mapObserver = new MapObserver();
        mapObserver.setMapView(this);
        mapSettings = new MapSettings();
        mapSettings.addObserver(mapObserver);
        // Each view also registers with the shared route and navigation notifier, not only with
        // its own settings.
        InitialiseManager.getInstance().getRouteAndNavigationNotifier().addObserver(mapObserver);
    }

    /**
     * Get the map settings
     * @return  the map settings
     */
    public MapSettings getMapSettings() {
        return mapSettings;
    }

    /**
     * initialize the map
     * @return the map settings
     */
    public MapSettings initMap() {
        return initMap(-1);
    }

    /**
     * initialize the map
     * @param blankViewId id of the blank view, -1 for none
     * @return the map settings
     */
    public MapSettings initMap(int blankViewId) {

        // Engine callbacks below call mapListener without a null check, so a listener must be set
        // before the engine can call back.
        if (mapListener == null) {
            throw new InitialiseException(InitialiseException.EXCEPTION_MAP_LISTENER_NOT_SET);
        }
        // The paths are published as system properties ahead of init(), so they are in place when
        // init() runs.
        String storagePath = StorageManager.getApplicationStorageDirectory();
        String accessConfigPath = storagePath + "/map_access_config";
        String crashLogPath = "/sdcard/fenvovel.log";
        File crashLogFolder = new File(crashLogPath);
        if (!crashLogFolder.exists()) {
            crashLogFolder.mkdir();
        }
        System.setProperty("openglengine_crash_log", crashLogPath);
        String freetypePath = storagePath + "/config_res/";
        System.setProperty("freetype_font_path", freetypePath);
        System.setProperty("use_jni_over_raw_pointer", "false");
        String engineConfigPath = storagePath + "/mapengine_config";
        System.setProperty("mapengine_config_path", engineConfigPath);
        System.setProperty("map_access_config", accessConfigPath);
        // Terrain data sits under the map data path, e.g. "/data/maps" gives "/data/maps/terrain";
        // both properties are skipped when the path is null.
        String terrainDataPath = InitialiseManager.getInstance().getInitialiseSettings().getMapDataPath();
        if (terrainDataPath != null) {
            System.setProperty("map_data_path", terrainDataPath);
            terrainDataPath += File.separator + "terrain";
            System.setProperty("terrain_data_path", terrainDataPath);
        }

        // Trailing separator included, e.g. "/data/maps" gives "/data/maps/landmarks_3_d/".
        String landmarkPath = InitialiseManager.getInstance().getInitialiseSettings().getMapDataPath() + File.separator +
                "landmarks_3_d" + File.separator;
        LayerContext landmarkContext = mapSettings.getLandmarkContext();
        // With a landmark context, its first and second values are passed as strings. Without one,
        // a three-argument call with empty strings is used.
        if (landmarkContext != null) {
            LandmarkDataService.getInstance().initialise(landmarkPath, (String) landmarkContext.first, null, (String) landmarkContext.second);
        } else {
            LandmarkDataService.getInstance().initialize(landmarkPath,"","");

        }
        // Starts the engine at zoom 6.0, centred on the default lat/lon from the initialise
        // settings.
        this.init(MapResourceJobFactory.getInstance(),blankViewId,MapSettings.DEFAULT_ZOOM_LEVEL,InitialiseManager.getInstance().getInitialiseSettings().getDefaultLat(),InitialiseManager.getInstance().getInitialiseSettings().getDefaultLon(),false,true);
        this.setDefaultTransitionTime(MapSettings.DEFAULT_ANIMATION_TIME);
        this.setDefaultZoomLevel(MapSettings.DEFAULT_ZOOM_LEVEL);
        // Registers this view as the engine's GLMapListener. The public
        // setMapListener(MapListener) overload only stores the app listener that the callbacks
        // forward to.
        super.setMapListener(this);

        // Baseline settings applied after init: day style, M2D orientation, zoom range 0 to 18,
        // and a start zoom of 6 matching init().
        mapSettings.setMapStyle(MapSettings.MAP_STYLE_DAY);
        mapSettings.setOrientationMode(MapSettings.ORIENTATION_MODE_M2D);
        mapSettings.setMaxZoomLevel(MapSettings.MAX_ZOOM_LEVEL);
        mapSettings.setMinZoomLevel(MapSettings.MIN_ZOOM_LEVEL);
        mapSettings.setZoomLevel(MapSettings.DEFAULT_ZOOM_LEVEL, 0.5f);
        mapSettings.setLocationType(MapSettings.LOCATION_TYPE_MATCHED);
        // Same instance as getMapSettings().
        return mapSettings;

    }

    /**
     * set default zoom level
     * @param zoom default zoom level
     */
    @Override
    public void setDefaultZoomLevel(float zoom) {
        super.setDefaultZoomLevel(zoom);
    }

    /**
     * set default location
     * @param lat default latitude
     * @param lon default longitude
     */
    @Override
    public void setDefaultLocation(double lat, double lon) {
        super.setDefaultLocation(lat, lon);
    }

    /**
     * set default transitionTime
     * @param transitionTime default transitionTime
     */
    @Override
    public void setDefaultTransitionTime(float transitionTime) {
        super.setDefaultTransitionTime(transitionTime);
    }

    /**
     * set the annotation drawn as the sprite vehicle
     * @param  annotation set up the annotation
     */
    @Override
    public void setSpriteVehicleAnnotation(GLMapAnnotation annotation) {
        super.setSpriteVehicleAnnotation(annotation);
    }

    /**
     * set vehicle mode
     * @param mode vehicle mode
     */
    public void setVehicleMode(int mode) {
        // An int matching none of the VEHICLE_MODE_* constants leaves the mode unchanged.
        if (mode == VEHICLE_MODE_SPRITE)
            super.setVehicleMode(VehicleMode.sprite);
        else if (mode == VEHICLE_MODE_CAR)
            super.setVehicleMode(VehicleMode.car);
        else if (mode == VEHICLE_MODE_DISABLED)
            super.setVehicleMode(VehicleMode.disable);
    }

    /**
     * set vehicle mode
     * @param mode vehicle mode
     * @param forceRefresh is or not force refresh
     */
    public void setVehicleMode(int mode, boolean forceRefresh) {
        if (mode == VEHICLE_MODE_SPRITE)
            super.setVehicleMode(VehicleMode.sprite, forceRefresh);
        else if (mode == VEHICLE_MODE_CAR)
            super.setVehicleMode(VehicleMode.car, forceRefresh);
        else if (mode == VEHICLE_MODE_DISABLED)
            super.setVehicleMode(VehicleMode.disable, forceRefresh);
    }

    /**
     * add annotation
     * @param annotation annotation
     */
    @Override
    public void addAnnotation(GLMapAnnotation annotation) {
        super.addAnnotation(annotation);
    }

    /**
     * remove map annotation
     * @param annotation annotation
     */
    @Override
    public void removeAnnotation(GLMapAnnotation annotation) {
        super.removeAnnotation(annotation);
    }

    /**
     * remove map annotation
     * @param spriteId sprite id
     */
    @Override
    public void removeAnnotation(int spriteId) {
        super.removeAnnotation(spriteId);
    }

    /**
     * remove all map annotation
     */
    @Override
    public void removeAllAnnotation() {
        // Clearing all annotations also drops the current vehicle position view, so it is added
        // back when one is set.
        super.removeAllAnnotation();
        if (mapSettings.getCurrentVehiclePositionView() != null) {
            mapSettings.reAddCurrentVehiclePositionView();
        }
    }

    /**
     * show the specified annotation
     * @param annotation The specified annotation
     */
    public void showAnnotation(GLMapAnnotation annotation) {
        super.enableAnnotation(annotation);
    }

    /**
     * hide the specified annotation
     * @param annotation The specified annotation
     */
    public void hideAnnotation(GLMapAnnotation annotation) {
        super.disableAnnotation(annotation);
    }

    /**
     * clear all routes in map
     */
    public void clearRoutes() {
        super.clearRoute();
    }

    /**
     * show this routes which from navigation interface
     * @param routes routes
     * @param bounds route bounds
     * @param renderStyle route render style
     */
    public void showRoutes(List<RouteInfo> routes, Rect bounds, int renderStyle) {
        // A null list, a failed conversion or an unknown render style leaves the map unchanged.
        // This overload always focuses route 0.
        if (routes == null) {
            return;
        }

        final ArrayList<GLMapRoute> routeList = MapRenderingUtils.convertNavRoutesToGLMapRoutes(routes);
        if (routeList == null) {
            return;
        }


        if (renderStyle == ROUTE_RENDER_STYLE_PLANNING) {
            super.showRoutes(routeList, 0, bounds, RouteRenderStyle.routePlanning);
        } else if (renderStyle == ROUTE_RENDER_STYLE_SUMMARY) {
            super.showRoutes(routeList, 0, bounds, RouteRenderStyle.routeSummary);
        } else if (renderStyle == ROUTE_RENDER_STYLE_ALTERNATE) {
            super.showRoutes(routeList, 0, bounds, RouteRenderStyle.routeAlternate);
        }
    }

    /**
     * show this routes which from navigation interface
     * @param routes routes
     * @param focusIndex the index of the focused route
     * @param bounds route bounds
     * @param renderStyle route render style
     * @param gridAligned whether the region is grid aligned
     */
    public void showRoutes(List<RouteInfo> routes, int focusIndex, Rect bounds, int renderStyle, boolean gridAligned) {
        // Same no-op rules as the overload above; focusIndex and gridAligned are passed through.
        if (routes == null) {
            return;
        }

        final ArrayList<GLMapRoute> routeList = MapRenderingUtils.convertNavRoutesToGLMapRoutes(routes);
        if (routeList == null) {
            return;
        }

        if (renderStyle == ROUTE_RENDER_STYLE_PLANNING) {
            super.showRoutes(routeList, focusIndex, bounds, RouteRenderStyle.routePlanning, gridAligned);
        } else if (renderStyle == ROUTE_RENDER_STYLE_SUMMARY) {
            super.showRoutes(routeList, focusIndex, bounds, RouteRenderStyle.routeSummary, gridAligned);
        } else if (renderStyle == ROUTE_RENDER_STYLE_ALTERNATE) {
            super.showRoutes(routeList, focusIndex, bounds, RouteRenderStyle.routeAlternate, gridAligned);
        }
    }

    /**
     * show this highlight route which from navigation interface
     * @param routeId the index of the route to show
     */
    public void highlightRoute(int routeId) {
        // The int id is sent as its decimal string, e.g. 3 becomes "3".
        super.highlightRoute(String.valueOf(routeId));
    }

    /**
     * show this routes which from navigation interface
     * @param routeInfo route information
     * @param routeStyle the route style identifier, eg: "route.routeA"
     */
    public void addRoute(RouteInfo routeInfo, String routeStyle) {
        if (routeInfo == null) {
            return;
        }

        final GLMapRoute route = MapRenderingUtils.convertNavRouteToGLMapRoute(routeInfo);
        if (route == null) {
            return;
        }

        // A null style falls back to ROUTE_STYLE.
        super.addRoute(route, routeInfo.getRouteId(), routeStyle != null ? routeStyle : ROUTE_STYLE);
    }

    /**
     * set fps(Frame Per Second) the max or min fps
     * @param min min value
     * @param max max value
     */
    @Override
    public void setFps(float min, float max) {
        super.setFps(min, max);
    }

    /**
     * show this highlight route which from navigation interface
     * @param routeName the name of the route to show
     */
    @Override
    public void highlightRoute(String routeName) {
        super.highlightRoute(routeName);
    }

    /**
     * show this routes which from display interface
     * @param displayRouteInfo route information to show
     * @param routeStyle the route style identifier, eg: "route.routeA"
     */
    public void addRoute(DisplayRouteInfo displayRouteInfo, String routeStyle) {
        if (displayRouteInfo == null) {
            return;
        }
        final GLMapRoute route = MapRenderingUtils.convertDisplayRouteInfoToGLMapRoute(displayRouteInfo);
        if (route == null) {
            return;
        }

        super.addRoute(route, displayRouteInfo.getRouteId(), routeStyle != null ? routeStyle : ROUTE_STYLE);
    }

    /**
     * show turn arrow at the specified segment
     * @param segmentIndex segment index
     */
    @Override
    public void showTurnArrow(int segmentIndex) {
        super.showTurnArrow(segmentIndex);
    }

    /**
     * hide turn arrow at the specified segment
     * @param segmentIndex segment index
     */
    @Override
    public void hideTurnArrow(int segmentIndex) {
        super.hideTurnArrow(segmentIndex);
    }


    /**
     * set map view listener
     * @param mapViewListener map view listener
     */
    public void setMapListener(MapListener mapViewListener) {
        mapListener = mapViewListener;
    }

    /**
     * get map view listener
     * @return map view listener
     */
    public MapListener getMapViewListener() {
        return this.mapListener;
    }


    /**
     * move the map view to the specified location
     * @param latLon the location
     */
    @Override
    public void moveTo(final LatLon latLon) {
        super.moveTo(latLon);
    }

    /**
     * move the map view to the specified location for the specified animation time
     * @param latLon the location
     * @param time the animation time in milliseconds
     */
    @Override
    public void moveTo(final LatLon latLon, final float time) {
        // Callers pass milliseconds and the engine call gets seconds, e.g. 500 becomes 0.5f.
        super.moveTo(latLon, time / 1000.0f);
    }

    /**
     * pause the map engine
     */
    @Override
    public void onPause() {
        // The paused flag in the settings is updated only after the engine call returns.
        super.onPause();
        mapSettings.setMapPaused(true);
    }

    /**
     * resume the map engine
     */
    @Override
    public void onResume() {
        super.onResume();
        mapSettings.setMapPaused(false);
    }


    /**
     * Get center coordinate of the map
     * @return the map center
     */
    public Point getMapCenter() {
        // Samples the view's pixel centre, e.g. 1080x1920 gives (540, 960). Returns (0, 0) rather
        // than null when no coordinate is available.
        Point point = new Point(0, 0);
        double[] latlon = getLatLon(getWidth() / 2, getHeight() / 2);
        if (latlon != null) {
            point = new Point(latlon[0], latlon[1]);
        }
        return point;
    }

    /**
     * The case labels cover createRender, resizeRender and startRender.
     * Any other status is not forwarded.
     */
    public void onMapLoadStatusChanged(MapLoadStatus status) {
        switch (status) {
            case createRender:
                mapListener.onMapLoadStatusChanged(MAP_LOAD_STATUS_CREATE_RENDER);
                break;
            case resizeRender:
                mapListener.onMapLoadStatusChanged(MAP_LOAD_STATUS_RESIZE_RENDER);
                break;
            case startRender:
                mapListener.onMapLoadStatusChanged(MAP_LOAD_STATUS_START_RENDER);
                break;
        }
    }

    /**
     * Settings are updated before the listener hears the new zoom.
     */
    public void updateMapZoom(float zoom) {
        mapSettings.setZoomLevel(zoom);
        mapListener.onMapUpdateZoom(zoom);
    }

    public boolean onMapUIEvent(final GLMapAnnotation.TouchType touchStatus,
                                final MapSelectedPickable pickResult,
                                final GLMapAnnotation mapAnnotation) {
        switch (touchStatus) {
            case click:
                // A click on a pickable with valid route info and a non-empty route name is
                // reported only as onRouteSelected, and onClick is not called.
                if (pickResult != null && pickResult.isRouteInfoValid()) {
                    if (!TextUtils.isEmpty(pickResult.getRouteName())) {
                        mapListener.onRouteSelected(pickResult.getRouteName());
                        break;
                    }
                }
                // screenPoint is the view position recorded by the latest onTouchEvent, not a point
                // taken from the pick.
                mapListener.onClick(pickResult, mapAnnotation, this.screenPoint);
                break;
            case longClick:
                mapListener.onLongClick(pickResult, mapAnnotation, this.screenPoint);
                break;
            case move:
                mapListener.onMove(pickResult, mapAnnotation, this.screenPoint);
                break;
            case cancel:
                mapListener.onCancel(pickResult, mapAnnotation, this.screenPoint);
                break;
            case down:
                mapListener.onDown(pickResult, mapAnnotation, this.screenPoint);
                break;
        }
        // Always returns false.
        return false;
    }

    public void onMapUIGesture(GLMapSurfaceView.GestureType gestureType) {
        if (gestureType == GLMapSurfaceView.GestureType.pan_end) {
            mapListener.onPan();
        } else if (gestureType == GLMapSurfaceView.GestureType.pinch_end) {
            mapListener.onPinch();
        } else if (gestureType == GLMapSurfaceView.GestureType.double_tap) {
            // A double tap recentres the map on the last touch point before the listener is told;
            // a point with no coordinate leaves the map where it is.
            LatLon latLon = new LatLon();
            final Point point = coordinateForScreenPoint(this.screenPoint);
            if (point != null) {
                latLon.setLat(point.getLatitude());
                latLon.setLon(point.getLongitude());
                this.moveTo(latLon);
            }
            mapListener.onDoubleTap(this.screenPoint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Recorded before super.onTouchEvent, so gesture and UI callbacks raised while handling
        // this event see its point, in the view's own coordinates.
        this.screenPoint = new ScreenPoint(event.getX(), event.getY());
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // ACTION_UP reaches the listener before the engine processes the event.
            mapListener.onActionUp(this.screenPoint);
        }
        return super.onTouchEvent(event);
    }

    public void onMapFrameUpdate() {
        // Heading is normalised to 0 to 360, e.g. -90 becomes 270.
        float currentRotationAngle = getCameraHeading();
        if (currentRotationAngle < 0) {
            currentRotationAngle += 360.0;
        }
        // onMapRotate fires only when the heading changes. lastRotationAngle starts at 0, so an
        // initial heading of 0 is never reported.
        if (lastRotationAngle != currentRotationAngle) {
            lastRotationAngle = currentRotationAngle;
            mapListener.onMapRotate(lastRotationAngle);
        }
        // Called on every frame, whether or not the heading changed.
        mapListener.onMapFrameUpdated();
    }


    public void onMapDeclinationChanged(double decl) {
        mapListener.onMapDeclinationChanged(decl);
    }

    public Point coordinateForScreenPoint(ScreenPoint point) {
        // Fractional screen coordinates are truncated to whole pixels. Returns null when the
        // engine gives no coordinate.
        final double[] coordinate = super.getLatLon((int) point.getX(), (int) point.getY());
        if (coordinate == null) {
            return null;
        }
        return new Point(coordinate[0], coordinate[1]);
    }

    public void updateTurnRoute(DisplayRouteInfo displayRouteInfo) {
        // A null input or a failed conversion leaves the turn route unchanged.
        if (displayRouteInfo == null) {
            return;
        }

        final GLMapRoute route = MapRenderingUtils.convertDisplayRouteInfoToGLMapRoute(displayRouteInfo);
        if (route == null) {
            return;
        }

        super.updateTurnRoute(route);
    }

    @Override
    public void updateAnnotation(GLMapAnnotation sprite) {
        super.updateAnnotation(sprite);
    }

    @Override
    public void setTrafficLayer(boolean showTrafficLayer, boolean showIncident) {
        super.setTrafficLayer(showTrafficLayer, showIncident);
    }

    @Override
    public void setTrafficUpdateInterval(int milliSecond) {
        super.setTrafficUpdateInterval(milliSecond);
    }

    @Override
    public void showRegion(double northLat,double westLon,double southLat,double eastLon,Rect rect, boolean gridAligned) {
        super.showRegion(northLat, westLon, southLat, eastLon, rect, gridAligned);
    }

    @Override
    public void removeRoute(String routeId) {
        super.removeRoute(routeId);
    }

    @Override
    public void disableRoute(String routeId) {
        super.disableRoute(routeId);
    }


    @Override
    public void showRegionForRoutes(String[] routeID,Rect rect) {
        super.showRegionForRoutes(routeID, rect);
    }

    @Override
    public boolean isZoomable(float zoomLevel) {
        return super.isZoomable(zoomLevel);
    }

    @Override
    public void setHighlightAnnotation(int id,boolean needMove) {
        super.setHighlightAnnotation(id,needMove);
    }

}
