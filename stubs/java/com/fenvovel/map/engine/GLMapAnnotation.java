// Stand-in for the maker's GL map renderer (not available): a marker at a coordinate, drawn in a
// style on a layer; GLMapSurfaceView keeps the annotations it is given and picks them by touch.
package com.fenvovel.map.engine;

import java.util.concurrent.atomic.AtomicInteger;

public class GLMapAnnotation {

    public enum TouchType {
        down,
        move,
        click,
        longClick,
        cancel
    }

    public enum AnnotationType {
        fixed,
        billboard,
        sprite,
        splatted,
        display2D,
        screen
    }

    public enum AnnotationStyle {
        screenAnnotationFlag,
        screenAnnotationPin,
        screenAnnotationPopup,
        spriteAnnotationFlag,
        spriteIncident,
        display2DAnnotationHomeWork,
        screenAnnotationCurrentLocation,
        poiOnMap
    }

    public enum AnnotationLayer {
        noLayer,
        tilePoiLayer,
        poiLayer,
        trafficIncident,
        trafficCamera,
        trafficSpeedTrap,
        routeWayPoint,
        vehicle,
        userDefinedFirst,
        userDefinedSecond,
        userDefineThird
    }

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    /**
     * Unique in the process, given at construction; removeAnnotation(int) and
     * setHighlightAnnotation take it.
     */
    private final int id = NEXT_ID.getAndIncrement();
    private double latitude;
    private double longitude;
    private final AnnotationType annotationType;
    private final AnnotationStyle annotationStyle;
    private final AnnotationLayer annotationLayer;

    public GLMapAnnotation(double latitude, double longitude, AnnotationType annotationType,
                           AnnotationStyle annotationStyle, AnnotationLayer annotationLayer) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.annotationType = annotationType;
        this.annotationStyle = annotationStyle;
        this.annotationLayer = annotationLayer;
    }

    public int getId() {
        return id;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Moves the annotation; the map shows it after updateAnnotation.
     */
    public void setPosition(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public AnnotationType getAnnotationType() {
        return annotationType;
    }

    public AnnotationStyle getAnnotationStyle() {
        return annotationStyle;
    }

    public AnnotationLayer getAnnotationLayer() {
        return annotationLayer;
    }
}
