// Stand-in for the maker's GL map renderer (not available): what a touch picked on the map, the
// touched coordinate and, when the touch hit a route line, that route's name.
package com.fenvovel.map.engine;

public class MapSelectedPickable {

    private final double latitude;
    private final double longitude;
    private final String routeName;

    public MapSelectedPickable(double latitude, double longitude, String routeName) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.routeName = routeName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * True when the touch hit a route line.
     */
    public boolean isRouteInfoValid() {
        return routeName != null;
    }

    public String getRouteName() {
        return routeName;
    }
}
