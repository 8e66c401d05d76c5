/*
 * Maps the SDK's annotation enums to the plain values the map engine expects: an int code for the
 * type, a style path string, and an int layer id. Each method starts from a fallback value and
 * overwrites it when the switch matches a case.
 */
package com.fenvovel.sdk.external;

import com.fenvovel.map.engine.GLMapAnnotation;

/**
 * The converters are package-private static helpers with no state.
 */
public class ExternalDisplayUtils {

    /**
     * Codes run 0 to 5 in declaration order, for example sprite gives 2. A null argument throws
     * NullPointerException from the switch.
     */
    static int convertToAnnotationType(GLMapAnnotation.AnnotationType currentAnnotationType) {
        // The fallback 5 is the same code as screen, so an unlisted type behaves like a screen
        // annotation.
        int annotationType = 5;
        switch (currentAnnotationType) {
            case fixed:
                annotationType = 0;
                break;
            case billboard:
                annotationType = 1;
                break;
            case sprite:
                annotationType = 2;
                break;
            case splatted:
                annotationType = 3;
                break;
            case display2D:
                annotationType = 4;
                break;
            case screen:
                annotationType = 5;
                break;
            default:
                break;
        }
        return annotationType;
    }

    /**
     * Returns a dotted style path; screenAnnotationPopup and display2DAnnotationHomeWork both map
     * to the same popup style.
     */
    static String convertToAnnotationStyle(GLMapAnnotation.AnnotationStyle annotationStyle) {
        // An unmatched style keeps this flag style, the same as screenAnnotationFlag.
        String style = "screen_annotations.flag_screen_annotation";
        switch (annotationStyle) {
            case screenAnnotationFlag:
                style = "screen_annotations.flag_screen_annotation";
                break;
            case screenAnnotationPin:
                style = "screen_annotations.poipin_screen_annotation";
                break;
            case screenAnnotationPopup:
                style = "screen_annotations.poipopup_screen_annotation";
                break;
            case spriteAnnotationFlag:
                style = "sprite_annotations.flag_sprite_annotation";
                break;
            case spriteIncident:
                style = "traffic_annotation.accident_severe";
                break;
            case display2DAnnotationHomeWork:
                style = "screen_annotations.poipopup_screen_annotation";
                break;
            case screenAnnotationCurrentLocation:
                style = "screen_annotations.dot_screen_annotation";
                break;
            case poiOnMap:
                style = "poi_annotations.default";
                break;

        }
        return style;
    }


    /**
     * noLayer gives -1, the built-in layers 0 to 6, and the three user-defined layers 32, 37 and
     * 42, each five apart.
     */
    static int convertToAnnotationLayer(GLMapAnnotation.AnnotationLayer annotationLayer) {
        // The fallback 32 equals userDefinedFirst, so an unmatched layer lands in the first
        // user-defined layer.
        int glAnnotationLayer = 32;
        switch (annotationLayer) {
            case noLayer:
                glAnnotationLayer = -1;
                break;
            case tilePoiLayer:
                glAnnotationLayer = 0;
                break;
            case poiLayer:
                glAnnotationLayer = 1;
                break;
            case trafficIncident:
                glAnnotationLayer = 2;
                break;
            case trafficCamera:
                glAnnotationLayer = 3;
                break;
            case trafficSpeedTrap:
                glAnnotationLayer = 4;
                break;
            case routeWayPoint:
                glAnnotationLayer = 5;
                break;
            case vehicle:
                glAnnotationLayer = 6;
                break;
            case userDefinedFirst:
                glAnnotationLayer = 32;
                break;
            case userDefinedSecond:
                glAnnotationLayer = 37;
                break;
            case userDefineThird:
                glAnnotationLayer = 42;
                break;
        }
        return glAnnotationLayer;
    }
}
