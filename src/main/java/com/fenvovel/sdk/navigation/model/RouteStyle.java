package com.fenvovel.sdk.navigation.model;

/**
 * The enumeration for various route calculation styles.
 */
public enum RouteStyle {
    /**
     * Route calculation does not care about road types specially. This is the
     * default style.
     * </br>
     */
    ROUTE_STYLE_FASTEST(1),

    /**
     * Try to give a route with/on the roads that will minimize the total
     * distance of the route.
     * </br>
     */
    ROUTE_STYLE_SHORTEST(2),

    /**
     * This is for pedestrian navigation usage, don't follow roads strictly.
     * However, must avoid highway.
     * </br>
     */
    ROUTE_STYLE_PEDESTRIAN(3),

    /**
     * Eco route.
     * </br>
     */
    ROUTE_STYLE_ECO(4);

    /**
     * The -1 initial value is always replaced by the constructor, so every constant holds 1 to 4.
     */
    private int value = -1;

    RouteStyle(int value) {
        this.value = value;
    }

    /**
     * Unlike RouteError.valueOf, an unmatched code returns null. Callers must handle null,
     * including 0 and -1.
     */
    public static RouteStyle valueOf(int value) {
        for (RouteStyle routeStyle : values()) {
            if (routeStyle.value == value) {
                return routeStyle;
            }
        }
        return null;
    }

    public int value() {
        return value;
    }
}
