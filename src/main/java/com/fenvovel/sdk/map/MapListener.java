package com.fenvovel.sdk.map;

import com.fenvovel.map.engine.GLMapAnnotation;
import com.fenvovel.map.engine.MapSelectedPickable;
import com.fenvovel.sdk.navigation.model.ScreenPoint;

/**
 * MapListener subscribes events related with map.
 */
public interface MapListener {
    /**
     * Invoked when user drag the map or the navigation engine update vehicle position.
     */
    void onMapFrameUpdated();

    /*
     *  Invoked when magnetic declination is changed
     * @param declination magnetic declination
     */
    void onMapDeclinationChanged(double declination);
    /**
     * Invoked when map load status is changed
     * @param status
     * 0 - stopped (initial state)
     * 1 - started (loading)
     * 2 - cancelled (loading interrupted)
     * 3 - finished (successfully loaded)
     * 4 - failed (loading stopped because of error) 
     */
    void onMapLoadStatusChanged(int status);
    /**
     * Invoked when single tap on map. you can handle user touch event here to have customised behaviour.
     * @param pickable involved tap pickable object type i.e. route, map
     * @param annotation tapped pickable object id ,i.e. route id
     * @param point touched point
     */
    void onClick(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point);
    /**
     * Invoked when single long tap on map. you can handle user touch event here to have customised behaviour.
     * @param pickable involved tap pickable object type i.e. route, map
     * @param annotation tapped pickable object id ,i.e. route id
     * @param point touched point
     */
    void onLongClick(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point);
    /**
     * Invoked when tap on map and then moving finger to another place but don't leave. you can handle user touch event here to have customised behaviour.
     * @param pickable involved tap pickable object type i.e. route, map
     * @param annotation tapped pickable object id ,i.e. route id
     * @param point touched point
     */
    void onMove(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point);
    /**
     * Invoked when user press finger on map and remains pressed. you can handle user touch event here to have customised behaviour.
     * @param pickable involved tap pickable object type i.e. route, map
     * @param annotation tapped pickable object id ,i.e. route id
     * @param point touched point
     */
    void onDown(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point);
    /**
     * Invoked when user release finger from touch screen. you can handle user touch event here to have customised behaviour.
     * @param pickable involved tap pickable object type i.e. route, map
     * @param annotation tapped pickable object id ,i.e. route id
     * @param point touched point
     */
    void onCancel(MapSelectedPickable pickable, GLMapAnnotation annotation, ScreenPoint point);
    /**
     * Invoked when double tap on map.
     * @param point double tapped point
     */
    void onDoubleTap(ScreenPoint point);
    /**
     * Invoked when pinch on map zooming out.
     */
    void onPinch();
    /**
     * Invoked when map is scrolled.
     */
    void onPan();
    /**
     * Invoked when user action_up event on the screen.
     */
    void onActionUp(ScreenPoint point);
    /**
     * Invoked when map is rotated.
     * @param deg rotation degree
     */
    void onMapRotate(float deg);
    /**
     * Invoked when map is centre to the postion point.
     */
    void onCurrentPositionSelected();

    /**
     * Invoked when different route is selected for this map(when displaying multi routes)
     * @param routeIdentifier route identified of the route
     */
    void onRouteSelected(String routeIdentifier);

    /**
     * Invoked when the map zoom is updated.
     * @param zoom updated zoom value
     */
    void onMapUpdateZoom(float zoom);
}
