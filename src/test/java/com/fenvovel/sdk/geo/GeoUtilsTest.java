/*
 * Checks GeoUtils distance and unit conversion against exact known values.
 */
package com.fenvovel.sdk.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GeoUtilsTest {

    @Test
    public void oneDegreeOfLatitudeIsSixtyNauticalMiles() {
        // One degree is 60 nautical miles of 1852 m each: 60 × 1852 = 111120 m.
        assertEquals(111120.0, GeoUtils.calculateDistance(10, 20, 11, 20), 0.01);
        assertEquals(0.0, GeoUtils.calculateDistance(48.1, 11.5, 48.1, 11.5), 1e-6);
        // here rounding takes the cosine of the zero angle just above 1
        assertEquals(0.0, GeoUtils.calculateDistance(48.2, 16.4, 48.2, 16.4), 1e-6);
    }

    @Test
    public void convertsMetersToMiles() {
        // 1609.344 m is exactly one statute mile.
        assertEquals(1.0, GeoUtils.convertMetersToMiles(1609.344), 1e-9);
    }
}
