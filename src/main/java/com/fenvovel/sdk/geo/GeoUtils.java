/*
 * Converts meters to statute miles and computes the great-circle distance, in meters, between two
 * latitude and longitude points given in degrees.
 */
package com.fenvovel.sdk.geo;

public class GeoUtils {
    private static final double METERS_NUMBER_IN_A_MILE = 1609.344;
    private static final double RADIANS_PER_DEGREE = Math.PI / 180;
    private static final double EPSILON = 0.000001;
    private static final double NAUTICAL_MILE = 1852;

    public static double convertMetersToMiles(double metersNumber) {
        return (metersNumber / METERS_NUMBER_IN_A_MILE);
    }

    public static double calculateDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        latitude1 = latitude1 * RADIANS_PER_DEGREE;
        longitude1 = longitude1 * RADIANS_PER_DEGREE;
        latitude2 = latitude2 * RADIANS_PER_DEGREE;
        longitude2 = longitude2 * RADIANS_PER_DEGREE;
        // Rounding can push the cosine of a near-zero angle just above 1, where acos gives NaN.
        double distance = Math.acos(Math.min(1.0, Math.sin(latitude1) * Math.sin(latitude2) + Math.cos(latitude1) * Math.cos(latitude2) * Math
                .cos(longitude1 - longitude2)));
        // The central angle, turned back into degrees, times 60 arc minutes of one nautical mile
        // each; for example, 1 degree gives 60 × 1852 = 111120 meters.
        distance = distance / RADIANS_PER_DEGREE * 60 * NAUTICAL_MILE;
        return distance;
    }
}
