/*
 * A singleton front end that lets an app drive the map shown on a second display. Apart from the
 * availability check, each method forwards straight to the MapEngine singleton; route methods
 * first convert DisplayRouteInfo to GLMapRoute through MapRenderingUtils, and the turn-arrow
 * methods read the current segment from NavigationManager. Rendering is started with a Context or
 * a Surface, then paused, resumed or stopped.
 */
package com.fenvovel.sdk.external;

import android.content.Context;
import android.graphics.Rect;
import android.media.MediaRouter;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.GLMapImageAnnotation;
import com.fenvovel.map.vo.GLMapRoute;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.MapRenderingUtils;
import com.fenvovel.sdk.map.MapSettings;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.ScreenPoint;

public class ExternalDisplayManager {

    private static ExternalDisplayManager instance;

    private ExternalDisplayManager() {

    }

    /**
     * Lazily created with double-checked locking on the class object, so concurrent first calls
     * end up sharing one instance.
     */
    public static ExternalDisplayManager getInstance() {
        if (instance == null) {
            synchronized (ExternalDisplayManager.class) {
                if (instance == null) {
                    instance = new ExternalDisplayManager();
                }
            }
        }
        return instance;
    }


    /**
     * Reads the Context held by InitialiseManager, so that manager must have a context first.
     * Returns true only when the selected live-video media route exists and reports a presentation
     * display; a route without one counts as unavailable.
     */
    public boolean isExternalDisplayAvailable() {
        MediaRouter mediaRouter = (MediaRouter) InitialiseManager.getInstance().getContext().getSystemService(Context.MEDIA_ROUTER_SERVICE);
        MediaRouter.RouteInfo route = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        if (route != null) {
            Display presentationDisplay = route.getPresentationDisplay();
            if (presentationDisplay != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Forwards the settings unchanged to MapEngine.
     */
    public void setExternalMapSettings(MapSettings mapSettings) {
        MapEngine.getInstance().setExternalMapSettings(mapSettings);
    }

    /**
     * Two entry points: this one takes a Context, the next one takes a Surface the caller already
     * owns; both pass the pixel size through.
     */
    public void startRenderOnExternalDisplay(Context applicationContext, int width, int height) {
        MapEngine.getInstance().startRenderOnExternalDisplay(applicationContext,width,height);
    }

    public void startRenderOnExternalDisplay(Surface surface, int width, int height) {
        MapEngine.getInstance().startRenderOnExternalDisplay(surface,width,height);
    }

    public void stopRenderingOnExternalDisplay() {
        MapEngine.getInstance().stopRenderingOnExternalDisplay();
    }


    public void resumeRenderOnExternalDisplay() {
        MapEngine.getInstance().resumeRenderingOnExternalDisplay();
    }

    public void pauseRenderOnExternalDisplay() {
        MapEngine.getInstance().pauseRenderingOnExternalDisplay();
    }

    //----------------
    // add custom view
    //----------------
    public void addCustomViewToMap(View view, int width, int height) {
        // Passes the view and its target size to MapEngine for drawing on the external map.
        MapEngine.getInstance().addCustomView(view, width, height);
    }

    public void removeCustomViewFromMap() {
        MapEngine.getInstance().removeCustomView();
    }

    // ----- perform route
    public void addRoute(DisplayRouteInfo displayRouteInfo, String routeID) {
        // The same routeID given here is what removeRoute later needs to take the route away.
        GLMapRoute route = MapRenderingUtils.convertDisplayRouteInfoToGLMapRoute(displayRouteInfo);
        MapEngine.getInstance().addRoute(route, routeID);
    }

    /**
     * insets are passed with the route, unlike addRoute, to frame it on screen.
     */
    public void showRoute(DisplayRouteInfo displayRouteInfo, Rect insets, String routeID) {
        GLMapRoute route = MapRenderingUtils.convertDisplayRouteInfoToGLMapRoute(displayRouteInfo);
        MapEngine.getInstance().showRoute(route, insets, routeID);
    }

    public void removeRoute(String routeID) {
        MapEngine.getInstance().removeRoute(routeID);
    }

    // ---- annotations
    public void addAnnotation(GLMapImageAnnotation mapImageAnnotation) {
        MapEngine.getInstance().addAnnotation(mapImageAnnotation);
    }

    public void removeAnnotation(GLMapImageAnnotation mapImageAnnotation) {
        MapEngine.getInstance().removeAnnotation(mapImageAnnotation);
    }

    public void showTurnArrow() {
        // The arrow index is one past the current segment, so with segment 3 the arrow for index 4
        // is shown; hideTurnArrow uses the same offset so the two calls target the same arrow. The
        // value is also written to the error log.
        MapEngine.getInstance().showTurnArrow(NavigationManager.getInstance().getNavigationData().getCurrentSegment() + 1);
        Log.e("showTurnArrow", NavigationManager.getInstance().getNavigationData().getCurrentSegment() + 1 + "");
    }

    public void hideTurnArrow() {
        MapEngine.getInstance().hideTurnArrow(NavigationManager.getInstance().getNavigationData().getCurrentSegment() + 1);
    }

    // ----- zoom
    public void zoomIn() {
        MapEngine.getInstance().zoomIn();

    }

    public void zoomOut() {
        MapEngine.getInstance().zoomOut();
    }

    /**
     * Reads the zoom level straight from MapEngine; nothing is cached here.
     */
    public float getCurrentZoomLevel() {
        return MapEngine.getInstance().getCurrentZoomLevel();
    }

    public void setCurrentZoomLevel(float zoomLevel) {
        MapEngine.getInstance().setCurrentZoomLevel(zoomLevel);
    }

    // ------ pan
    public void pan(int action, ScreenPoint point) {
        // action and point are passed through unchanged; their meaning is defined by MapEngine.
        MapEngine.getInstance().pan(action, point);
    }

    // --------- interaction mode
    public void setInteractionMode(int mode) {
        MapEngine.getInstance().setInteractionMode(mode);
    }


    // --------  vertical offset
    public void setVerticalOffset(double verticalOffset) {
        MapEngine.getInstance().setVerticalOffset(verticalOffset);
    }

    // ----- horizontal offset
    public void setHorizontalOffset(double horizontalOffset) {
        MapEngine.getInstance().setHorizontalOffset(horizontalOffset);
    }


    //moveTo
    public void moveTo(LatLon latLon) {
        MapEngine.getInstance().moveTo(latLon);
    }

}
