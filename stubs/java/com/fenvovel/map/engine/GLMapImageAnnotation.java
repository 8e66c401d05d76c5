// Stand-in for the maker's GL map renderer (not available): an annotation drawn as a bitmap.
package com.fenvovel.map.engine;

import android.graphics.Bitmap;

public class GLMapImageAnnotation extends GLMapAnnotation {

    private Bitmap bitmap;

    public GLMapImageAnnotation(double latitude, double longitude, Bitmap bitmap, AnnotationType annotationType,
                                AnnotationStyle annotationStyle, AnnotationLayer annotationLayer) {
        super(latitude, longitude, annotationType, annotationStyle, annotationLayer);
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
