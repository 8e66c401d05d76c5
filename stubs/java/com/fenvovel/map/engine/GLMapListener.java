// Stand-in for the maker's GL map renderer (not available): the callbacks GLMapSurfaceView makes to
// the listener it is given.
package com.fenvovel.map.engine;

public interface GLMapListener {

    /**
     * After init: createRender, resizeRender, then startRender.
     */
    void onMapLoadStatusChanged(GLMapSurfaceView.MapLoadStatus status);

    /**
     * On a frame whose zoom differs from the last one reported.
     */
    void updateMapZoom(float zoom);

    /**
     * A touch on the map, with what lies under it (a route, an annotation, or neither).
     */
    boolean onMapUIEvent(GLMapAnnotation.TouchType touchStatus, MapSelectedPickable pickResult,
                         GLMapAnnotation mapAnnotation);

    void onMapUIGesture(GLMapSurfaceView.GestureType gestureType);

    /**
     * After each frame.
     */
    void onMapFrameUpdate();

    /**
     * On a frame where the magnetic declination at the vehicle's position has changed.
     */
    void onMapDeclinationChanged(double decl);
}
