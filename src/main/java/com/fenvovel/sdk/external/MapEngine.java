package com.fenvovel.sdk.external;

import android.content.Context;
import android.graphics.Rect;
import android.location.Location;
import android.opengl.GLES20;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.GLMapImageAnnotation;
import com.fenvovel.map.vo.GLMapRoute;
import com.fenvovel.sdk.map.MapSettings;
import com.fenvovel.sdk.navigation.model.ScreenPoint;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds the map shown on the external display and the thread that renders it. Calls from the app
 * change the map state; the render thread reads it once per frame. Every member is synchronized,
 * so both threads see one consistent state.
 */
public class MapEngine {

    private static final String TAG = "MapEngine";

    /**
     * One zoomIn or zoomOut changes the level by this much.
     */
    private static final float ZOOM_STEP = 1f;

    /**
     * Size in pixels of the whole Web Mercator world at zoom level 0.
     */
    private static final double TILE_SIZE = 256d;

    private static final double MAX_MERCATOR_LATITUDE = 85.05112878;

    /**
     * Clear colours, as r, g, b, of the day and night styles.
     */
    private static final float[] DAY_COLOR = {0.93f, 0.92f, 0.89f};
    private static final float[] NIGHT_COLOR = {0.11f, 0.13f, 0.17f};

    private static MapEngine instance;

    private RenderThread renderThread;

    // ---- settings
    private int mapStyle = MapSettings.MAP_STYLE_DAY;
    private float minZoomLevel = MapSettings.MIN_ZOOM_LEVEL;
    private float maxZoomLevel = MapSettings.MAX_ZOOM_LEVEL;

    // ---- camera
    private float zoomLevel;
    private double centerLatitude;
    private double centerLongitude;
    /**
     * Last point of the pan in progress, null when no pan is in progress.
     */
    private ScreenPoint panPoint;

    // ---- content
    private final Map<String, GLMapRoute> routes = new LinkedHashMap<String, GLMapRoute>();
    private String shownRouteId;
    private final Map<GLMapImageAnnotation, ExternalAnnotation> annotations = new LinkedHashMap<GLMapImageAnnotation, ExternalAnnotation>();
    private final Set<Integer> turnArrows = new HashSet<Integer>();

    // ---- view, as given by the render thread
    private int viewX;
    private int viewY;
    private int viewWidth;
    private int viewHeight;
    private boolean viewSizeChanged;

    // ---- the frame being rendered, taken by handleExternalScreenRenderingEvent
    private float[] frameColor = DAY_COLOR;
    private boolean applyViewport;
    private boolean engineContextReleased;
    private long renderedFrameCount;

    /**
     * An annotation as the external map holds it: the annotation and its engine codes.
     */
    static class ExternalAnnotation {
        final GLMapImageAnnotation annotation;
        final int type;
        final String style;
        final int layer;

        ExternalAnnotation(GLMapImageAnnotation annotation, int type, String style, int layer) {
            this.annotation = annotation;
            this.type = type;
            this.style = style;
            this.layer = layer;
        }
    }

    public static synchronized MapEngine getInstance() {
        if (instance == null) {
            instance = new MapEngine();
        }
        return instance;
    }

    /**
     * The camera starts at MapConfigs' default zoom, over its default location or, without one,
     * over its default coordinates.
     */
    private MapEngine() {
        MapConfigs configs = MapConfigs.getInstance();
        zoomLevel = clampZoom(configs.getDefaultZoomLevel());
        Location location = configs.getDefaultLocation();
        if (location != null) {
            centerLatitude = location.getLatitude();
            centerLongitude = location.getLongitude();
        } else {
            centerLatitude = MapConfigs.DEFAULT_LATITUDE;
            centerLongitude = MapConfigs.DEFAULT_LONGITUDE;
        }
    }

    // ------------------------------------------------------------------
    // render thread
    // ------------------------------------------------------------------

    /**
     * Renders on the presentation display of the selected live-video route. Any rendering already
     * running is stopped first.
     */
    public synchronized void startRenderOnExternalDisplay(Context applicationContext, int width, int height) {
        stopRenderingOnExternalDisplay();
        renderThread = new RenderThread(applicationContext, width, height);
        changeExternalViewSize(0, 0, width, height);
        renderThread.start();
    }

    /**
     * Renders into the given Surface. Any rendering already running is stopped first.
     */
    public synchronized void startRenderOnExternalDisplay(Surface surface, int width, int height) {
        stopRenderingOnExternalDisplay();
        renderThread = new RenderThread(surface, width, height);
        changeExternalViewSize(0, 0, width, height);
        renderThread.start();
    }

    /**
     * Asks the render thread to end. It releases the engine and EGL contexts on its way out. The
     * map state is kept for the next start.
     */
    public synchronized void stopRenderingOnExternalDisplay() {
        if (renderThread != null) {
            renderThread.stopRenderThread();
            renderThread = null;
        }
    }

    public synchronized void pauseRenderingOnExternalDisplay() {
        if (renderThread != null) {
            renderThread.pauseRenderThread();
        }
    }

    public synchronized void resumeRenderingOnExternalDisplay() {
        if (renderThread != null) {
            renderThread.resumeRenderThread();
        }
    }

    /**
     * Draws the view over each frame. Without a running render thread nothing happens.
     */
    public synchronized void addCustomView(View view, int width, int height) {
        if (renderThread != null) {
            renderThread.addOverlayView(view, width, height);
        }
    }

    public synchronized void removeCustomView() {
        if (renderThread != null) {
            renderThread.removeOverlayView();
        }
    }

    // ------------------------------------------------------------------
    // called by the render thread
    // ------------------------------------------------------------------

    /**
     * Records the viewport; the render thread applies it on its next frame.
     */
    public synchronized void changeExternalViewSize(int x, int y, int width, int height) {
        viewX = x;
        viewY = y;
        viewWidth = width;
        viewHeight = height;
        viewSizeChanged = true;
    }

    /**
     * Takes the changes made since the last frame into the frame about to be rendered.
     */
    public synchronized void handleExternalScreenRenderingEvent() {
        frameColor = (mapStyle == MapSettings.MAP_STYLE_NIGHT) ? NIGHT_COLOR : DAY_COLOR;
        if (viewSizeChanged) {
            applyViewport = true;
            viewSizeChanged = false;
        }
    }

    /**
     * Draws one frame with the GL context current on the calling thread: the viewport when it
     * changed, then a clear to the map style's colour.
     *
     * @param deltaSeconds time since the previous frame, in seconds
     */
    public synchronized void render(float deltaSeconds) {
        engineContextReleased = false;
        if (applyViewport) {
            GLES20.glViewport(viewX, viewY, viewWidth, viewHeight);
            applyViewport = false;
        }
        GLES20.glClearColor(frameColor[0], frameColor[1], frameColor[2], 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        renderedFrameCount++;
    }

    /**
     * The GL context goes away after this, so the next context needs the viewport again.
     */
    public synchronized void releaseGLEngineJNIContext() {
        engineContextReleased = true;
        viewSizeChanged = true;
        applyViewport = false;
    }

    // ------------------------------------------------------------------
    // map state
    // ------------------------------------------------------------------

    /**
     * Takes the style, the orientation mode, the zoom range and level and the traffic flags of the
     * settings. Values the settings never had set (-1) are left as they were, and a missing zoom
     * range is the full range.
     */
    public synchronized void setExternalMapSettings(MapSettings mapSettings) {
        if (mapSettings.getMapStyle() >= 0) {
            mapStyle = mapSettings.getMapStyle();
        }
        if (mapSettings.getOrientationMode() >= 0) {
            MapConfigs.getInstance().setRenderingMode(mapSettings.getOrientationMode());
        }
        maxZoomLevel = mapSettings.getMaxZoomLevel() >= 0 ? mapSettings.getMaxZoomLevel() : MapSettings.MAX_ZOOM_LEVEL;
        minZoomLevel = mapSettings.getMinZoomLevel() >= 0 ? mapSettings.getMinZoomLevel() : MapSettings.MIN_ZOOM_LEVEL;
        // Settings hold a zoom level only within a range of their own.
        if (mapSettings.getMaxZoomLevel() >= 0) {
            zoomLevel = mapSettings.getZoomLevel();
        }
        zoomLevel = clampZoom(zoomLevel);
        MapConfigs.getInstance().showTrafficHighlight(mapSettings.isTrafficFlowEnabled());
        MapConfigs.getInstance().showTrafficIncidents(mapSettings.isTrafficIncidentsEnabled());
    }

    public synchronized void zoomIn() {
        zoomLevel = clampZoom(zoomLevel + ZOOM_STEP);
    }

    public synchronized void zoomOut() {
        zoomLevel = clampZoom(zoomLevel - ZOOM_STEP);
    }

    public synchronized float getCurrentZoomLevel() {
        return zoomLevel;
    }

    /**
     * A level outside the settings' zoom range is ignored.
     */
    public synchronized void setCurrentZoomLevel(float zoomLevel) {
        if (minZoomLevel <= zoomLevel && zoomLevel <= maxZoomLevel) {
            this.zoomLevel = zoomLevel;
        } else {
            Log.w(TAG, "zoom level " + zoomLevel + " is outside " + minZoomLevel + " to " + maxZoomLevel);
        }
    }

    /**
     * Drags the map with the finger: down starts a pan at the point, move and up shift the map by
     * the distance from the last point, up and cancel end it.
     *
     * @param action a MotionEvent action
     */
    public synchronized void pan(int action, ScreenPoint point) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                panPoint = point;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (panPoint != null) {
                    moveCenterByPixels(panPoint.getX() - point.getX(), panPoint.getY() - point.getY());
                }
                panPoint = (action == MotionEvent.ACTION_MOVE) ? point : null;
                break;
            case MotionEvent.ACTION_CANCEL:
                panPoint = null;
                break;
            default:
                break;
        }
    }

    public synchronized void setInteractionMode(int mode) {
        MapConfigs.getInstance().setInteractionMode(mode);
    }

    public synchronized void setVerticalOffset(double verticalOffset) {
        MapConfigs.getInstance().setVerticalOffset(verticalOffset);
    }

    public synchronized void setHorizontalOffset(double horizontalOffset) {
        MapConfigs.getInstance().setHorizontalOffset(horizontalOffset);
    }

    public synchronized void moveTo(LatLon latLon) {
        centerLatitude = latLon.getLat();
        centerLongitude = latLon.getLon();
    }

    /**
     * Adds or replaces the route under the id. A route that failed to convert (null) is ignored.
     */
    public synchronized void addRoute(GLMapRoute route, String routeID) {
        if (route == null) {
            return;
        }
        routes.put(routeID, route);
    }

    /**
     * Adds the route and fits the camera to it inside the view less the insets.
     */
    public synchronized void showRoute(GLMapRoute route, Rect insets, String routeID) {
        if (route == null) {
            return;
        }
        routes.put(routeID, route);
        shownRouteId = routeID;
        fitCamera(route, insets != null ? insets : new Rect());
    }

    public synchronized void removeRoute(String routeID) {
        routes.remove(routeID);
        if (routeID != null && routeID.equals(shownRouteId)) {
            shownRouteId = null;
        }
    }

    /**
     * Keeps the annotation with its type, style and layer in the engine's codes.
     */
    public synchronized void addAnnotation(GLMapImageAnnotation mapImageAnnotation) {
        annotations.put(mapImageAnnotation, new ExternalAnnotation(mapImageAnnotation,
                ExternalDisplayUtils.convertToAnnotationType(mapImageAnnotation.getAnnotationType()),
                ExternalDisplayUtils.convertToAnnotationStyle(mapImageAnnotation.getAnnotationStyle()),
                ExternalDisplayUtils.convertToAnnotationLayer(mapImageAnnotation.getAnnotationLayer())));
    }

    public synchronized void removeAnnotation(GLMapImageAnnotation mapImageAnnotation) {
        annotations.remove(mapImageAnnotation);
    }

    public synchronized void showTurnArrow(int arrowIndex) {
        turnArrows.add(arrowIndex);
    }

    public synchronized void hideTurnArrow(int arrowIndex) {
        turnArrows.remove(arrowIndex);
    }

    // ------------------------------------------------------------------
    // read by the tests of this package
    // ------------------------------------------------------------------

    synchronized RenderThread getRenderThread() {
        return renderThread;
    }

    synchronized long getRenderedFrameCount() {
        return renderedFrameCount;
    }

    synchronized boolean isEngineContextReleased() {
        return engineContextReleased;
    }

    synchronized GLMapRoute getRoute(String routeID) {
        return routes.get(routeID);
    }

    synchronized String getShownRouteId() {
        return shownRouteId;
    }

    synchronized ExternalAnnotation getAnnotation(GLMapImageAnnotation mapImageAnnotation) {
        return annotations.get(mapImageAnnotation);
    }

    synchronized boolean isTurnArrowShown(int arrowIndex) {
        return turnArrows.contains(arrowIndex);
    }

    synchronized double getCenterLatitude() {
        return centerLatitude;
    }

    synchronized double getCenterLongitude() {
        return centerLongitude;
    }

    // ------------------------------------------------------------------
    // camera geometry (Web Mercator, TILE_SIZE pixels wide at zoom 0)
    // ------------------------------------------------------------------

    private float clampZoom(float zoom) {
        return Math.max(minZoomLevel, Math.min(maxZoomLevel, zoom));
    }

    /**
     * Moves the centre by a screen distance at the current zoom, e.g. dx 256 at zoom 0 is a full
     * turn of longitude.
     */
    private void moveCenterByPixels(double dx, double dy) {
        double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
        double x = longitudeToX(centerLongitude) * worldSize + dx;
        double y = latitudeToY(centerLatitude) * worldSize + dy;
        centerLongitude = xToLongitude(x / worldSize);
        centerLatitude = yToLatitude(Math.max(0d, Math.min(1d, y / worldSize)));
    }

    /**
     * Centres the route's bounding box in the inset area and picks the largest zoom at which it
     * fits there. Without a known view size only the centre moves.
     */
    private void fitCamera(GLMapRoute route, Rect insets) {
        double minX = Double.MAX_VALUE;
        double maxX = -Double.MAX_VALUE;
        double minY = Double.MAX_VALUE;
        double maxY = -Double.MAX_VALUE;
        for (LatLon latLon : route.getLatLonList()) {
            double x = longitudeToX(latLon.getLon());
            double y = latitudeToY(latLon.getLat());
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        if (minX > maxX) {
            // no points
            return;
        }

        int areaWidth = viewWidth - insets.left - insets.right;
        int areaHeight = viewHeight - insets.top - insets.bottom;
        if (areaWidth > 0 && areaHeight > 0) {
            double spanX = Math.max(maxX - minX, 1e-12);
            double spanY = Math.max(maxY - minY, 1e-12);
            double scale = Math.min(areaWidth / (spanX * TILE_SIZE), areaHeight / (spanY * TILE_SIZE));
            zoomLevel = clampZoom((float) (Math.log(scale) / Math.log(2)));
        }

        // The route's centre goes to the centre of the inset area, which lies this far from the
        // view's centre.
        double worldSize = TILE_SIZE * Math.pow(2, zoomLevel);
        double offsetX = (insets.left - insets.right) / 2d;
        double offsetY = (insets.top - insets.bottom) / 2d;
        double centerX = (minX + maxX) / 2d - offsetX / worldSize;
        double centerY = (minY + maxY) / 2d - offsetY / worldSize;
        centerLongitude = xToLongitude(centerX);
        centerLatitude = yToLatitude(Math.max(0d, Math.min(1d, centerY)));
    }

    /**
     * Longitude to the world's x from 0 (180 W) to 1 (180 E).
     */
    private static double longitudeToX(double longitude) {
        return (longitude + 180d) / 360d;
    }

    /**
     * Latitude to the world's y from 0 (north edge) to 1 (south edge).
     */
    private static double latitudeToY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
        return (1d - Math.log(Math.tan(lat) + 1d / Math.cos(lat)) / Math.PI) / 2d;
    }

    /**
     * Wraps around the antimeridian, e.g. x 1.25 is 90 E.
     */
    private static double xToLongitude(double x) {
        double wrapped = x - Math.floor(x);
        return wrapped * 360d - 180d;
    }

    private static double yToLatitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1d - 2d * y))));
    }
}
