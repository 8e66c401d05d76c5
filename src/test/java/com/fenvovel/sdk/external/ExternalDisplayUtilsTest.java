/*
 * Pins a few conversions from the map engine's annotation enums to the codes and style strings
 * ExternalDisplayUtils returns. The cases are those where a value is a fallback or where two
 * inputs share one result.
 */
package com.fenvovel.sdk.external;

import static org.junit.Assert.assertEquals;

import com.fenvovel.map.engine.GLMapAnnotation.AnnotationLayer;
import com.fenvovel.map.engine.GLMapAnnotation.AnnotationStyle;
import com.fenvovel.map.engine.GLMapAnnotation.AnnotationType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The annotation code conversions where they fall back or share a code.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalDisplayUtilsTest {

    @Test
    public void screenTypeHasTheFallbackCode() {
        assertEquals(5, ExternalDisplayUtils.convertToAnnotationType(AnnotationType.screen));
        // fixed gives 0, a different code from screen.
        assertEquals(0, ExternalDisplayUtils.convertToAnnotationType(AnnotationType.fixed));
    }

    @Test
    public void flagScreenStyleIsTheFallbackAndHomeWorkSharesThePopupStyle() {
        assertEquals("screen_annotations.flag_screen_annotation",
                ExternalDisplayUtils.convertToAnnotationStyle(AnnotationStyle.screenAnnotationFlag));
        // Two different styles must map to one string, so changing either mapping alone breaks
        // this.
        assertEquals(ExternalDisplayUtils.convertToAnnotationStyle(AnnotationStyle.screenAnnotationPopup),
                ExternalDisplayUtils.convertToAnnotationStyle(AnnotationStyle.display2DAnnotationHomeWork));
    }

    @Test
    public void noLayerIsMinusOneAndUserLayersStartAtTheFallback32() {
        assertEquals(-1, ExternalDisplayUtils.convertToAnnotationLayer(AnnotationLayer.noLayer));
        // The user-defined layers are 5 apart: 32, 37, 42.
        assertEquals(32, ExternalDisplayUtils.convertToAnnotationLayer(AnnotationLayer.userDefinedFirst));
        assertEquals(37, ExternalDisplayUtils.convertToAnnotationLayer(AnnotationLayer.userDefinedSecond));
        assertEquals(42, ExternalDisplayUtils.convertToAnnotationLayer(AnnotationLayer.userDefineThird));
    }

    @Test(expected = NullPointerException.class)
    public void nullTypeThrows() {
        // A null type throws instead of getting a fallback code.
        ExternalDisplayUtils.convertToAnnotationType(null);
    }
}
