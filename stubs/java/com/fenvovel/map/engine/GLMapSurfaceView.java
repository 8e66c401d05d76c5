// Stand-in for the maker's GL map renderer (not available): a SurfaceView that keeps the camera,
// routes, annotations, vehicle and settings it is given, converts screen points to coordinates and
// back with a Web-Mercator projection of the camera, detects touches and gestures, asks its resource
// job factory for the map tiles in view, and calls its GLMapListener back as the renderer does. It
// draws nothing. Frames run on the main looper: each change posts one frame.
package com.fenvovel.map.engine;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.vo.GLMapRoute;
import com.fenvovel.proto.ngx_map.NgxVectorMap;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GLMapSurfaceView extends SurfaceView {

    public enum MapColor {
        day,
        night
    }

    public enum RenderMode {
        m3d,
        m2d,
        m2dNorthUp,
        m2dHeadingUp,
        m3dHeadingUp,
        m3dNorthUp
    }

    public enum InteractionMode {
        panAndZoom,
        followVehicle
    }

    public enum GestureType {
        pan_end,
        pinch_end,
        double_tap
    }

    public enum VehicleMode {
        sprite,
        car,
        disable
    }

    public enum RouteRenderStyle {
        routePlanning,
        routeSummary,
        routeAlternate
    }

    public enum MapLoadStatus {
        createRender,
        resizeRender,
        startRender
    }

    /**
     * Bits of the multi-touch mode and gesture set: a gesture works when both hold its bit.
     */
    public static final int MULTI_TOUCH_ZOOM = 1;
    public static final int MULTI_TOUCH_PAN = 2;
    public static final int MULTI_TOUCH_ROTATE = 4;
    public static final int MULTI_TOUCH_TILT = 8;

    private static final double TILE_SIZE = 256;
    private static final double MAX_LATITUDE = 85.05112878;
    /**
     * How near a touch must be to a route line or an annotation to pick it, in dp.
     */
    private static final float PICK_TOLERANCE_DP = 12;
    private static final String[] TILE_TYPES = {"road", "feature"};

    /**
     * Views initialised and not destroyed; onDestroy releases them all.
     */
    private static final Set<GLMapSurfaceView> LIVE_VIEWS =
            Collections.newSetFromMap(new WeakHashMap<GLMapSurfaceView, Boolean>());

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    private GLMapListener mapListener;
    private AbstractGLMapResourceJobFactory resourceJobFactory;
    private int blankViewId = -1;
    private boolean firstOption;
    private boolean secondOption;
    private boolean initialised;
    private boolean paused;
    private boolean framePending;
    private boolean cameraMoved;
    private boolean panning;
    private boolean pinching;

    // camera
    private double centerLat;
    private double centerLon;
    private float zoom;
    private float zoomDuration;
    private float heading;
    private float minZoomLevel = 0f;
    private float maxZoomLevel = 18f;
    private double horizontalOffset;
    private double verticalOffset;
    private float transitionTime;
    private float moveTime;
    private float defaultZoomLevel;
    private RenderMode renderMode = RenderMode.m3d;
    private InteractionMode interactionMode = InteractionMode.panAndZoom;
    private float interactionAnimationTime;
    private float reportedZoom = Float.NaN;

    // settings
    private MapColor mapColor = MapColor.day;
    private boolean buildings3D;
    private boolean terrain;
    private boolean traffic;
    private boolean trafficFlow;
    private boolean trafficIncidents;
    private String language;
    private int multiTouchMode = MULTI_TOUCH_ZOOM | MULTI_TOUCH_PAN | MULTI_TOUCH_ROTATE | MULTI_TOUCH_TILT;
    private int multiTouchGestureSet = multiTouchMode;

    // vehicle
    private VehicleMode vehicleMode = VehicleMode.car;
    private Location vehicleLocation;
    private GLMapAnnotation spriteVehicleAnnotation;
    private double declination = Double.NaN;
    private double reportedDeclination = Double.NaN;

    // annotations
    private final List<GLMapAnnotation> annotations = new ArrayList<>();
    private final Set<GLMapAnnotation> disabledAnnotations = new HashSet<>();
    private int highlightedAnnotationId = -1;

    // routes
    private final Map<String, GLMapRoute> routes = new LinkedHashMap<>();
    private final Map<String, String> routeStyles = new HashMap<>();
    private final Set<String> disabledRoutes = new HashSet<>();
    private String highlightedRoute;
    private RouteRenderStyle routeRenderStyle;
    private GLMapRoute turnRoute;
    private final Set<Integer> turnArrows = new HashSet<>();

    // tiles loaded through the resource jobs, keyed "type/id"
    private final Map<String, byte[]> loadedTiles = new HashMap<>();

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            renderFrame();
        }
    };

    public GLMapSurfaceView(Context context) {
        this(context, null);
    }

    public GLMapSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TouchListener touchListener = new TouchListener();
        gestureDetector = new GestureDetector(context, touchListener, handler);
        scaleGestureDetector = new ScaleGestureDetector(context, touchListener, handler);
    }

    /**
     * Releases every initialised map: no more frames, callbacks or tile requests, and getLatLon
     * answers null until init is called again.
     */
    public static void onDestroy() {
        synchronized (LIVE_VIEWS) {
            for (GLMapSurfaceView view : LIVE_VIEWS) {
                view.initialised = false;
                view.framePending = false;
                view.handler.removeCallbacksAndMessages(null);
                view.loadedTiles.clear();
            }
            LIVE_VIEWS.clear();
        }
    }

    /**
     * Starts the map at the given camera. The listener set afterwards hears, from the main looper,
     * createRender, resizeRender and startRender (which also hides the blank view, when one is
     * named), then the first frame, which loads the tiles in view.
     */
    public void init(AbstractGLMapResourceJobFactory resourceJobFactory, int blankViewId, float zoom, double lat,
                     double lon, boolean firstOption, boolean secondOption) {
        this.resourceJobFactory = resourceJobFactory;
        this.blankViewId = blankViewId;
        // two flags whose meaning the callers do not show; kept as given
        this.firstOption = firstOption;
        this.secondOption = secondOption;
        this.centerLat = lat;
        this.centerLon = lon;
        this.zoom = clampZoom(zoom);
        this.initialised = true;
        synchronized (LIVE_VIEWS) {
            LIVE_VIEWS.add(this);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!initialised || mapListener == null) {
                    return;
                }
                mapListener.onMapLoadStatusChanged(MapLoadStatus.createRender);
                mapListener.onMapLoadStatusChanged(MapLoadStatus.resizeRender);
                mapListener.onMapLoadStatusChanged(MapLoadStatus.startRender);
                if (GLMapSurfaceView.this.blankViewId != -1) {
                    View blankView = getRootView().findViewById(GLMapSurfaceView.this.blankViewId);
                    if (blankView != null) {
                        blankView.setVisibility(View.GONE);
                    }
                }
            }
        });
        cameraChanged();
    }

    public void setMapListener(GLMapListener mapListener) {
        this.mapListener = mapListener;
    }

    // ---- lifecycle

    /**
     * No frames run while paused.
     */
    public void onPause() {
        paused = true;
    }

    public void onResume() {
        paused = false;
        requestFrame();
    }

    // ---- camera

    public void setDefaultLocation(double lat, double lon) {
    }

    public void setDefaultZoomLevel(float zoom) {
        defaultZoomLevel = zoom;
    }

    public void setDefaultTransitionTime(float transitionTime) {
    }

    public void setTransitionTime(float transitionTime) {
        this.transitionTime = transitionTime;
    }

    public void moveTo(LatLon latLon) {
        centerLat = latLon.getLat();
        centerLon = latLon.getLon();
        cameraChanged();
    }

    /**
     * The move is applied at once; the time, in seconds, is kept but not animated.
     */
    public void moveTo(LatLon latLon, float time) {
        moveTime = time;
        moveTo(latLon);
    }

    /**
     * The zoom is held within the min and max zoom levels; the duration, in seconds, is not
     * animated.
     */
    public void setZoomLevel(float zoomLevel, float duration) {
        zoom = clampZoom(zoomLevel);
        zoomDuration = duration;
        cameraChanged();
    }

    public void setMinZoomLevel(float min) {
        minZoomLevel = min;
        setZoomLevel(zoom, 0);
    }

    public void setMaxZoomLevel(float max) {
        maxZoomLevel = max;
        setZoomLevel(zoom, 0);
    }

    public boolean isZoomable(float zoomLevel) {
        return zoomLevel >= minZoomLevel && zoomLevel <= maxZoomLevel;
    }

    /**
     * North-up modes turn the map north up; heading-up modes turn it to the vehicle's bearing.
     */
    public void setRenderMode(RenderMode renderMode) {
        this.renderMode = renderMode;
        if (renderMode == RenderMode.m2dNorthUp || renderMode == RenderMode.m3dNorthUp) {
            heading = 0;
        } else if (isHeadingUp() && vehicleLocation != null && vehicleLocation.hasBearing()) {
            heading = vehicleLocation.getBearing();
        }
        cameraChanged();
    }

    /**
     * Following the vehicle centres the map on it, now and at each vehicle location.
     */
    public void setInteractionMode(InteractionMode interactionMode, float animationTime) {
        this.interactionMode = interactionMode;
        this.interactionAnimationTime = animationTime;
        if (interactionMode == InteractionMode.followVehicle && vehicleLocation != null) {
            centerLat = vehicleLocation.getLatitude();
            centerLon = vehicleLocation.getLongitude();
        }
        cameraChanged();
    }

    /**
     * Moves the camera centre's place on screen right by this fraction of the view's width.
     */
    public void setMapViewHorizontalOffset(double offset) {
        horizontalOffset = offset;
        cameraChanged();
    }

    /**
     * Moves the camera centre's place on screen down by this fraction of the view's height.
     */
    public void setMapViewVerticalOffset(double offset) {
        verticalOffset = offset;
        cameraChanged();
    }

    /**
     * The camera's heading in degrees clockwise from north: the direction at the top of the view.
     */
    public float getCameraHeading() {
        return heading;
    }

    /**
     * The coordinate {lat, lon} at a point of the view, or null before init.
     */
    public double[] getLatLon(int x, int y) {
        if (!initialised) {
            return null;
        }
        double worldSize = worldSize(zoom);
        double[] world = screenToWorld(x, y);
        return new double[]{worldYToLat(world[1], worldSize), worldXToLon(world[0], worldSize)};
    }

    /**
     * The point {x, y} of the view at a coordinate, or null before init.
     */
    public float[] getScreenPoint(double lat, double lon) {
        if (!initialised) {
            return null;
        }
        double worldSize = worldSize(zoom);
        return worldToScreen(lonToWorldX(lon, worldSize), latToWorldY(lat, worldSize));
    }

    /**
     * Fits the box into rect (the whole view when rect is null or empty); grid aligned keeps the
     * zoom a whole level.
     */
    public void showRegion(double northLat, double westLon, double southLat, double eastLon, Rect rect,
                           boolean gridAligned) {
        Rect area = rect != null && !rect.isEmpty() ? rect : new Rect(0, 0, getWidth(), getHeight());
        double x0 = lonToWorldX(westLon, TILE_SIZE);
        double x1 = lonToWorldX(eastLon, TILE_SIZE);
        double y0 = latToWorldY(northLat, TILE_SIZE);
        double y1 = latToWorldY(southLat, TILE_SIZE);
        double spanX = Math.abs(x1 - x0);
        double spanY = Math.abs(y1 - y0);
        if (!area.isEmpty() && (spanX > 0 || spanY > 0)) {
            double fit = Math.min(spanX > 0 ? area.width() / spanX : Double.MAX_VALUE,
                    spanY > 0 ? area.height() / spanY : Double.MAX_VALUE);
            float fitZoom = (float) (Math.log(fit) / Math.log(2));
            zoom = clampZoom(gridAligned ? (float) Math.floor(fitZoom) : fitZoom);
        }
        // the box's centre goes to the area's centre
        double scale = worldSize(zoom) / TILE_SIZE;
        double boxX = (x0 + x1) / 2 * scale;
        double boxY = (y0 + y1) / 2 * scale;
        double dx = area.isEmpty() ? 0 : area.exactCenterX() - anchorX();
        double dy = area.isEmpty() ? 0 : area.exactCenterY() - anchorY();
        double theta = Math.toRadians(heading);
        double worldX = boxX - (dx * Math.cos(theta) - dy * Math.sin(theta));
        double worldY = boxY - (dx * Math.sin(theta) + dy * Math.cos(theta));
        centerLat = worldYToLat(worldY, worldSize(zoom));
        centerLon = worldXToLon(worldX, worldSize(zoom));
        cameraChanged();
    }

    /**
     * Fits the named routes into rect, as showRegion does; unknown names are skipped.
     */
    public void showRegionForRoutes(String[] routeIds, Rect rect) {
        List<LatLon> points = new ArrayList<>();
        for (String routeId : routeIds) {
            GLMapRoute route = routes.get(routeId);
            if (route != null) {
                points.addAll(route.getLatLonList());
            }
        }
        showRegionForPoints(points, rect, false);
    }

    // ---- settings

    public void setMapColor(MapColor mapColor) {
        this.mapColor = mapColor;
        requestFrame();
    }

    public void enable3DBuilding() {
        buildings3D = true;
        requestFrame();
    }

    public void disable3DBuilding() {
        buildings3D = false;
        requestFrame();
    }

    public void enableTerrain() {
        terrain = true;
        requestFrame();
    }

    public void disableTerrain() {
        terrain = false;
        requestFrame();
    }

    public void enableTraffic(boolean enable) {
        traffic = enable;
        requestFrame();
    }

    public void setTrafficLayer(boolean showTrafficLayer, boolean showIncident) {
        trafficFlow = showTrafficLayer;
        trafficIncidents = showIncident;
        requestFrame();
    }

    public void setTrafficUpdateInterval(int milliSecond) {
    }

    public void setLanguage(String language) {
        this.language = language;
        requestFrame();
    }

    public void setMultiTouchMode(int mode) {
        multiTouchMode = mode;
    }

    public void setMultiTouchGestureSet(int gestureSet) {
        multiTouchGestureSet = gestureSet;
    }

    public void enableFpsDisplay(boolean showFps) {
    }

    public void setFps(float min, float max) {
    }

    // ---- vehicle

    public void setVehicleMode(VehicleMode mode) {
        vehicleMode = mode;
        requestFrame();
    }

    public void setVehicleMode(VehicleMode mode, boolean forceRefresh) {
        setVehicleMode(mode);
    }

    /**
     * The sprite vehicle mode draws this annotation at the vehicle's position.
     */
    public void setSpriteVehicleAnnotation(GLMapAnnotation annotation) {
        spriteVehicleAnnotation = annotation;
        if (annotation != null && vehicleLocation != null) {
            annotation.setPosition(vehicleLocation.getLatitude(), vehicleLocation.getLongitude());
        }
        requestFrame();
    }

    /**
     * Moves the vehicle: the sprite follows it, the camera centres on it while following the
     * vehicle and turns to its bearing in heading-up modes, and the next frame reports a changed
     * magnetic declination at its position.
     */
    public void setVehicleLocation(Location location, boolean animated, boolean showAccuracyCircle,
                                   boolean forceRefresh) {
        vehicleLocation = new Location(location);
        long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
        declination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
                (float) location.getAltitude(), time).getDeclination();
        if (spriteVehicleAnnotation != null) {
            spriteVehicleAnnotation.setPosition(location.getLatitude(), location.getLongitude());
        }
        if (interactionMode == InteractionMode.followVehicle) {
            centerLat = location.getLatitude();
            centerLon = location.getLongitude();
        }
        if (isHeadingUp() && location.hasBearing()) {
            heading = location.getBearing();
        }
        cameraChanged();
    }

    // ---- annotations

    public void addAnnotation(GLMapAnnotation annotation) {
        if (!annotations.contains(annotation)) {
            annotations.add(annotation);
        }
        requestFrame();
    }

    public void removeAnnotation(GLMapAnnotation annotation) {
        annotations.remove(annotation);
        disabledAnnotations.remove(annotation);
        requestFrame();
    }

    public void removeAnnotation(int spriteId) {
        GLMapAnnotation annotation = findAnnotation(spriteId);
        if (annotation != null) {
            removeAnnotation(annotation);
        }
    }

    /**
     * Removes every annotation, the sprite vehicle annotation too.
     */
    public void removeAllAnnotation() {
        annotations.clear();
        disabledAnnotations.clear();
        highlightedAnnotationId = -1;
        spriteVehicleAnnotation = null;
        requestFrame();
    }

    public void enableAnnotation(GLMapAnnotation annotation) {
        disabledAnnotations.remove(annotation);
        requestFrame();
    }

    public void disableAnnotation(GLMapAnnotation annotation) {
        disabledAnnotations.add(annotation);
        requestFrame();
    }

    /**
     * Shows the annotation's new position and image.
     */
    public void updateAnnotation(GLMapAnnotation annotation) {
        requestFrame();
    }

    /**
     * Highlights the annotation with this id; needMove centres the map on it.
     */
    public void setHighlightAnnotation(int id, boolean needMove) {
        highlightedAnnotationId = id;
        GLMapAnnotation annotation = findAnnotation(id);
        if (needMove && annotation != null) {
            centerLat = annotation.getLatitude();
            centerLon = annotation.getLongitude();
            cameraChanged();
        } else {
            requestFrame();
        }
    }

    // ---- routes

    public void addRoute(GLMapRoute route, String routeId, String routeStyle) {
        routes.put(routeId, route);
        routeStyles.put(routeId, routeStyle);
        disabledRoutes.remove(routeId);
        requestFrame();
    }

    /**
     * Shows these routes instead of the ones shown, named by their index ("0", "1", ...), the
     * focused one highlighted, and fits them into bounds.
     */
    public void showRoutes(ArrayList<GLMapRoute> routeList, int focusIndex, Rect bounds, RouteRenderStyle style) {
        showRoutes(routeList, focusIndex, bounds, style, false);
    }

    public void showRoutes(ArrayList<GLMapRoute> routeList, int focusIndex, Rect bounds, RouteRenderStyle style,
                           boolean gridAligned) {
        clearRoute();
        routeRenderStyle = style;
        List<LatLon> points = new ArrayList<>();
        for (int i = 0; i < routeList.size(); i++) {
            routes.put(String.valueOf(i), routeList.get(i));
            points.addAll(routeList.get(i).getLatLonList());
        }
        if (focusIndex >= 0 && focusIndex < routeList.size()) {
            highlightedRoute = String.valueOf(focusIndex);
        }
        showRegionForPoints(points, bounds, gridAligned);
    }

    public void highlightRoute(String routeName) {
        if (routes.containsKey(routeName)) {
            highlightedRoute = routeName;
            requestFrame();
        }
    }

    public void removeRoute(String routeId) {
        routes.remove(routeId);
        routeStyles.remove(routeId);
        disabledRoutes.remove(routeId);
        if (routeId != null && routeId.equals(highlightedRoute)) {
            highlightedRoute = null;
        }
        requestFrame();
    }

    /**
     * The route stays held but is not shown and cannot be picked.
     */
    public void disableRoute(String routeId) {
        if (routes.containsKey(routeId)) {
            disabledRoutes.add(routeId);
            requestFrame();
        }
    }

    /**
     * Removes every route, the turn route and its arrows.
     */
    public void clearRoute() {
        routes.clear();
        routeStyles.clear();
        disabledRoutes.clear();
        highlightedRoute = null;
        routeRenderStyle = null;
        turnRoute = null;
        turnArrows.clear();
        requestFrame();
    }

    /**
     * The route whose segments' turn arrows showTurnArrow shows.
     */
    public void updateTurnRoute(GLMapRoute route) {
        turnRoute = route;
        turnArrows.clear();
        requestFrame();
    }

    public void showTurnArrow(int segmentIndex) {
        if (turnRoute != null && segmentIndex >= 0 && segmentIndex < turnRoute.getSegmentList().size()) {
            turnArrows.add(segmentIndex);
            requestFrame();
        }
    }

    public void hideTurnArrow(int segmentIndex) {
        turnArrows.remove(segmentIndex);
        requestFrame();
    }

    // ---- what the map holds

    public boolean isInitialised() {
        return initialised;
    }

    public boolean isPaused() {
        return paused;
    }

    public double getCameraLatitude() {
        return centerLat;
    }

    public double getCameraLongitude() {
        return centerLon;
    }

    public float getZoomLevel() {
        return zoom;
    }

    /**
     * The duration, in seconds, given with the last zoom change.
     */
    public float getZoomDuration() {
        return zoomDuration;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public float getTransitionTime() {
        return transitionTime;
    }

    /**
     * The time, in seconds, of the last timed move.
     */
    public float getMoveTime() {
        return moveTime;
    }

    public float getDefaultZoomLevel() {
        return defaultZoomLevel;
    }

    public RenderMode getRenderMode() {
        return renderMode;
    }

    public InteractionMode getInteractionMode() {
        return interactionMode;
    }

    public float getInteractionAnimationTime() {
        return interactionAnimationTime;
    }

    public double getMapViewHorizontalOffset() {
        return horizontalOffset;
    }

    public double getMapViewVerticalOffset() {
        return verticalOffset;
    }

    public MapColor getMapColor() {
        return mapColor;
    }

    public boolean is3DBuildingEnabled() {
        return buildings3D;
    }

    public boolean isTerrainEnabled() {
        return terrain;
    }

    public boolean isTrafficEnabled() {
        return traffic;
    }

    public boolean isTrafficFlowShown() {
        return trafficFlow;
    }

    public boolean isTrafficIncidentsShown() {
        return trafficIncidents;
    }

    public String getLanguage() {
        return language;
    }

    public int getMultiTouchMode() {
        return multiTouchMode;
    }

    public int getMultiTouchGestureSet() {
        return multiTouchGestureSet;
    }

    public VehicleMode getVehicleMode() {
        return vehicleMode;
    }

    public Location getVehicleLocation() {
        return vehicleLocation;
    }

    public GLMapAnnotation getSpriteVehicleAnnotation() {
        return spriteVehicleAnnotation;
    }

    public List<GLMapAnnotation> getAnnotations() {
        return Collections.unmodifiableList(annotations);
    }

    public boolean isAnnotationEnabled(GLMapAnnotation annotation) {
        return annotations.contains(annotation) && !disabledAnnotations.contains(annotation);
    }

    public int getHighlightedAnnotationId() {
        return highlightedAnnotationId;
    }

    public GLMapRoute getRoute(String routeId) {
        return routes.get(routeId);
    }

    public Set<String> getRouteIds() {
        return Collections.unmodifiableSet(routes.keySet());
    }

    public String getRouteStyle(String routeId) {
        return routeStyles.get(routeId);
    }

    public boolean isRouteDisabled(String routeId) {
        return disabledRoutes.contains(routeId);
    }

    public String getHighlightedRoute() {
        return highlightedRoute;
    }

    public RouteRenderStyle getRouteRenderStyle() {
        return routeRenderStyle;
    }

    public GLMapRoute getTurnRoute() {
        return turnRoute;
    }

    public boolean isTurnArrowShown(int segmentIndex) {
        return turnArrows.contains(segmentIndex);
    }

    /**
     * The tile data loaded through the resource jobs, keyed "type/id" (type "road" or "feature").
     */
    public Map<String, byte[]> getLoadedTiles() {
        return Collections.unmodifiableMap(loadedTiles);
    }

    // ---- frames

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cameraChanged();
    }

    private void cameraChanged() {
        cameraMoved = true;
        requestFrame();
    }

    private void requestFrame() {
        if (initialised && !framePending) {
            framePending = true;
            handler.post(frameRunnable);
        }
    }

    /**
     * One frame: a changed zoom, a changed declination, the frame itself, then, when the camera
     * moved, the tiles in view.
     */
    private void renderFrame() {
        framePending = false;
        if (!initialised || paused || mapListener == null) {
            return;
        }
        if (zoom != reportedZoom) {
            reportedZoom = zoom;
            mapListener.updateMapZoom(zoom);
        }
        if (!Double.isNaN(declination) && declination != reportedDeclination) {
            reportedDeclination = declination;
            mapListener.onMapDeclinationChanged(declination);
        }
        mapListener.onMapFrameUpdate();
        if (cameraMoved) {
            cameraMoved = false;
            loadTilesInView();
        }
    }

    /**
     * Asks the factory for the ids of the tiles in view, for roads and for features, then for each
     * tile's data, and runs the jobs. The box in view goes as tile columns and rows at the camera's
     * whole zoom level, which is also the level range asked for.
     */
    private void loadTilesInView() {
        if (resourceJobFactory == null) {
            return;
        }
        int tileZoom = (int) Math.floor(zoom);
        int tiles = 1 << tileZoom;
        double scale = Math.pow(2, tileZoom - zoom) / TILE_SIZE;
        double minX = Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        int[][] corners = {{0, 0}, {getWidth(), 0}, {0, getHeight()}, {getWidth(), getHeight()}};
        for (int[] corner : corners) {
            double[] world = screenToWorld(corner[0], corner[1]);
            minX = Math.min(minX, world[0] * scale);
            minY = Math.min(minY, world[1] * scale);
            maxX = Math.max(maxX, world[0] * scale);
            maxY = Math.max(maxY, world[1] * scale);
        }
        int minTileX = clampTile((int) Math.floor(minX), tiles);
        int minTileY = clampTile((int) Math.floor(minY), tiles);
        int maxTileX = clampTile((int) Math.floor(maxX), tiles);
        int maxTileY = clampTile((int) Math.floor(maxY), tiles);
        for (int proxyId = 0; proxyId < TILE_TYPES.length; proxyId++) {
            String type = TILE_TYPES[proxyId];
            AbstractGLMapResourceJob indexJob = resourceJobFactory.newNgxTileIndexResourceRequestJob(
                    "ngx:" + type + "/index", proxyId, type, minTileX, minTileY, maxTileX, maxTileY,
                    tileZoom, tileZoom);
            byte[] index = indexJob == null ? null : indexJob.requestDelegate();
            if (index == null) {
                continue;
            }
            for (int tileId : parseTileIds(index)) {
                AbstractGLMapResourceJob dataJob = resourceJobFactory.newNgxTileDataResourceRequestJob(
                        "ngx:" + type + "/data", proxyId, type, tileId);
                byte[] data = dataJob == null ? null : dataJob.requestDelegate();
                if (data != null) {
                    loadedTiles.put(type + "/" + tileId, data);
                }
            }
        }
    }

    /**
     * The ids in the map data service's answer; none when it does not parse.
     */
    private static List<Integer> parseTileIds(byte[] index) {
        try {
            return NgxVectorMap.TileIdsResponse.parseFrom(index).getTileIdsList();
        } catch (InvalidProtocolBufferException e) {
            return Collections.emptyList();
        }
    }

    // ---- touches

    /**
     * Down, move and cancel reach the listener as they come; a single tap as click once the
     * double-tap time has passed; a held touch as long click; a double tap, the end of a pan and of
     * a pinch as gestures. Nothing reaches the listener before init.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!initialised || mapListener == null) {
            return super.onTouchEvent(event);
        }
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                uiEvent(GLMapAnnotation.TouchType.down, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                uiEvent(GLMapAnnotation.TouchType.move, event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_CANCEL:
                uiEvent(GLMapAnnotation.TouchType.cancel, event.getX(), event.getY());
                panning = false;
                break;
            case MotionEvent.ACTION_UP:
                if (panning) {
                    panning = false;
                    mapListener.onMapUIGesture(GestureType.pan_end);
                }
                break;
        }
        return true;
    }

    private void uiEvent(GLMapAnnotation.TouchType type, float x, float y) {
        if (!initialised || mapListener == null) {
            return;
        }
        double[] latLon = getLatLon((int) x, (int) y);
        MapSelectedPickable pickable = new MapSelectedPickable(latLon[0], latLon[1], routeAt(x, y));
        mapListener.onMapUIEvent(type, pickable, annotationAt(x, y));
    }

    private boolean gestureAllowed(int bit) {
        return (multiTouchMode & multiTouchGestureSet & bit) != 0;
    }

    private class TouchListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            uiEvent(GLMapAnnotation.TouchType.click, e.getX(), e.getY());
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            uiEvent(GLMapAnnotation.TouchType.longClick, e.getX(), e.getY());
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (initialised && mapListener != null) {
                mapListener.onMapUIGesture(GestureType.double_tap);
            }
            return true;
        }

        /**
         * Drags the map under the finger.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (pinching || !gestureAllowed(MULTI_TOUCH_PAN)) {
                return false;
            }
            panning = true;
            double[] world = screenToWorld(anchorX() + distanceX, anchorY() + distanceY);
            double worldSize = worldSize(zoom);
            centerLat = worldYToLat(world[1], worldSize);
            centerLon = worldXToLon(world[0], worldSize);
            cameraChanged();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (!gestureAllowed(MULTI_TOUCH_ZOOM)) {
                return false;
            }
            pinching = true;
            return true;
        }

        /**
         * Doubling the finger spread zooms in one level.
         */
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            zoom = clampZoom(zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2)));
            cameraChanged();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            pinching = false;
            if (initialised && mapListener != null) {
                mapListener.onMapUIGesture(GestureType.pinch_end);
            }
        }
    }

    /**
     * The name of the nearest shown route whose line passes within the pick tolerance of the
     * point, or null.
     */
    private String routeAt(float x, float y) {
        double tolerance = PICK_TOLERANCE_DP * getResources().getDisplayMetrics().density;
        String nearest = null;
        double nearestDistance = tolerance;
        for (Map.Entry<String, GLMapRoute> entry : routes.entrySet()) {
            if (disabledRoutes.contains(entry.getKey())) {
                continue;
            }
            float[] previous = null;
            for (LatLon latLon : entry.getValue().getLatLonList()) {
                float[] point = getScreenPoint(latLon.getLat(), latLon.getLon());
                double distance = previous == null ? Math.hypot(point[0] - x, point[1] - y)
                        : distanceToSegment(x, y, previous, point);
                if (distance <= nearestDistance) {
                    nearestDistance = distance;
                    nearest = entry.getKey();
                }
                previous = point;
            }
        }
        return nearest;
    }

    /**
     * The nearest shown annotation within the pick tolerance of the point, or null.
     */
    private GLMapAnnotation annotationAt(float x, float y) {
        double tolerance = PICK_TOLERANCE_DP * getResources().getDisplayMetrics().density;
        GLMapAnnotation nearest = null;
        double nearestDistance = tolerance;
        for (GLMapAnnotation annotation : annotations) {
            if (disabledAnnotations.contains(annotation)) {
                continue;
            }
            float[] point = getScreenPoint(annotation.getLatitude(), annotation.getLongitude());
            double distance = Math.hypot(point[0] - x, point[1] - y);
            if (distance <= nearestDistance) {
                nearestDistance = distance;
                nearest = annotation;
            }
        }
        return nearest;
    }

    private static double distanceToSegment(float x, float y, float[] a, float[] b) {
        double dx = b[0] - a[0];
        double dy = b[1] - a[1];
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : ((x - a[0]) * dx + (y - a[1]) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return Math.hypot(a[0] + t * dx - x, a[1] + t * dy - y);
    }

    // ---- projection

    private GLMapAnnotation findAnnotation(int id) {
        for (GLMapAnnotation annotation : annotations) {
            if (annotation.getId() == id) {
                return annotation;
            }
        }
        return null;
    }

    private boolean isHeadingUp() {
        return renderMode == RenderMode.m2dHeadingUp || renderMode == RenderMode.m3dHeadingUp;
    }

    private void showRegionForPoints(List<LatLon> points, Rect rect, boolean gridAligned) {
        if (points.isEmpty()) {
            requestFrame();
            return;
        }
        double north = -90;
        double south = 90;
        double west = 180;
        double east = -180;
        for (LatLon point : points) {
            north = Math.max(north, point.getLat());
            south = Math.min(south, point.getLat());
            west = Math.min(west, point.getLon());
            east = Math.max(east, point.getLon());
        }
        showRegion(north, west, south, east, rect, gridAligned);
    }

    private float clampZoom(float zoomLevel) {
        return Math.max(minZoomLevel, Math.min(maxZoomLevel, zoomLevel));
    }

    /**
     * Where the camera centre sits on the view.
     */
    private double anchorX() {
        return getWidth() * (0.5 + horizontalOffset);
    }

    private double anchorY() {
        return getHeight() * (0.5 + verticalOffset);
    }

    /**
     * A view point in world pixels at the camera's zoom: the offset from the anchor turned by the
     * heading, added to the camera centre.
     */
    private double[] screenToWorld(double x, double y) {
        double worldSize = worldSize(zoom);
        double dx = x - anchorX();
        double dy = y - anchorY();
        double theta = Math.toRadians(heading);
        return new double[]{
                lonToWorldX(centerLon, worldSize) + dx * Math.cos(theta) - dy * Math.sin(theta),
                latToWorldY(centerLat, worldSize) + dx * Math.sin(theta) + dy * Math.cos(theta)};
    }

    private float[] worldToScreen(double worldX, double worldY) {
        double worldSize = worldSize(zoom);
        double dx = worldX - lonToWorldX(centerLon, worldSize);
        double dy = worldY - latToWorldY(centerLat, worldSize);
        double theta = Math.toRadians(heading);
        return new float[]{
                (float) (anchorX() + dx * Math.cos(theta) + dy * Math.sin(theta)),
                (float) (anchorY() - dx * Math.sin(theta) + dy * Math.cos(theta))};
    }

    private static int clampTile(int tile, int tiles) {
        return Math.max(0, Math.min(tiles - 1, tile));
    }

    private static double worldSize(float zoomLevel) {
        return TILE_SIZE * Math.pow(2, zoomLevel);
    }

    private static double lonToWorldX(double lon, double worldSize) {
        return (lon + 180) / 360 * worldSize;
    }

    private static double latToWorldY(double lat, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    private static double worldXToLon(double x, double worldSize) {
        double lon = x / worldSize * 360 - 180;
        return ((lon + 180) % 360 + 360) % 360 - 180;
    }

    private static double worldYToLat(double y, double worldSize) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
    }
}
