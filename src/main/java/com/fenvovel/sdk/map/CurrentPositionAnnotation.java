package com.fenvovel.sdk.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenvovel.map.engine.GLMapImageAnnotation;
import com.fenvovel.sdk.navigation.model.Point;

/**
 * The vehicle icon: a snapshot of the view set through
 * MapSettings.setCurrentVehiclePositionIconFromView, drawn as a sprite on the vehicle layer. It
 * starts at the map's centre; the map moves it with the vehicle.
 */
class CurrentPositionAnnotation extends GLMapImageAnnotation {

    /**
     * Whether the icon turns with the heading.
     */
    private boolean isRotated;

    CurrentPositionAnnotation(View view, MapView mapView) {
        this(view, mapView.getMapCenter());
    }

    private CurrentPositionAnnotation(View view, Point position) {
        super(position.getLatitude(), position.getLongitude(), drawView(view), AnnotationType.sprite,
                AnnotationStyle.screenAnnotationCurrentLocation, AnnotationLayer.vehicle);
    }

    public void setIsRotated(boolean isRotated) {
        this.isRotated = isRotated;
    }

    /**
     * The view drawn at its own measured size, or null for no view or a view with no size.
     */
    private static Bitmap drawView(View view) {
        if (view == null) {
            return null;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = view.getMeasuredWidth();
        int height = view.getMeasuredHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
