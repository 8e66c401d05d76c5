// Stand-in for the maker's native navigation engine (not available): the straight-line route
// geometry the engine stand-in computes with. A route is a chain of stops joined by great-circle
// legs; distances are great-circle distances and times come from one fixed driving speed.
package com.fenvovel.arp.sdk.jni;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class RouteGeometry {

    /** Mean earth radius in meters. */
    static final double EARTH_RADIUS_M = 6371008.8;

    /** The one driving speed every time is computed from: 50 km/h. */
    static final double DRIVING_SPEED_MPS = 50 / 3.6;

    /** Turn type numbers (the SDK's TurnType values). */
    static final int TURN_CONTINUE = 0;
    static final int TURN_SLIGHT_RIGHT = 1;
    static final int TURN_RIGHT = 2;
    static final int TURN_HARD_RIGHT = 3;
    static final int TURN_RIGHT_UTURN = 4;
    static final int TURN_LEFT_UTURN = 5;
    static final int TURN_HARD_LEFT = 6;
    static final int TURN_LEFT = 7;
    static final int TURN_SLIGHT_LEFT = 8;
    static final int TURN_LOCATION_AHEAD = 20;

    /** Unit type numbers of the system profile. */
    static final int UNIT_IMPERIAL = 1;
    static final int UNIT_IMPERIAL_UK = 2;

    private RouteGeometry() {
    }

    /** A point the route passes: the origin, a waypoint or the destination. */
    static final class Stop {
        final double lat;
        final double lon;
        /** Name given with the point, "" when none. */
        final String name;
        /** Index of the waypoint in the request that gave it; -1 for origin and destination. */
        final int waypointIndex;

        Stop(double lat, double lon, String name, int waypointIndex) {
            this.lat = lat;
            this.lon = lon;
            this.name = name;
            this.waypointIndex = waypointIndex;
        }
    }

    /** Where a position lies on a route: leg, distance along the leg, matched point, offset. */
    static final class Match {
        int leg;
        double alongLeg;
        double lat;
        double lon;
        double offRoute;
    }

    /** A straight-line route through its stops; leg i runs from stop i to stop i + 1. */
    static final class Route {
        final String id;
        final List<Stop> stops;
        final double[] legLength;
        /** Distance from the route's start to the start of each leg. */
        final double[] legStart;
        final double length;
        /** Route style number echoed from the request, -1 when none. */
        final int style;
        /** True when only the estimate (no overview) was asked for. */
        final boolean estimateOnly;

        Route(String id, List<Stop> stops, int style, boolean estimateOnly) {
            this.id = id;
            this.stops = stops;
            this.style = style;
            this.estimateOnly = estimateOnly;
            int legs = stops.size() - 1;
            legLength = new double[legs];
            legStart = new double[legs];
            double sum = 0;
            for (int i = 0; i < legs; i++) {
                legStart[i] = sum;
                legLength[i] = distance(stops.get(i), stops.get(i + 1));
                sum += legLength[i];
            }
            length = sum;
        }

        int legCount() {
            return legLength.length;
        }

        Stop destination() {
            return stops.get(stops.size() - 1);
        }

        /** The maneuver at the end of a leg: the bearing change onto the next leg, or the arrival. */
        int turnType(int leg) {
            if (leg >= legCount() - 1) {
                return TURN_LOCATION_AHEAD;
            }
            Stop a = stops.get(leg);
            Stop b = stops.get(leg + 1);
            Stop c = stops.get(leg + 2);
            double in = (bearing(b.lat, b.lon, a.lat, a.lon) + 180) % 360;
            double out = bearing(b.lat, b.lon, c.lat, c.lon);
            return turnTypeOf(out - in);
        }

        /** Bearing of a leg at a distance along it. */
        double headingAt(int leg, double alongLeg) {
            Stop a = stops.get(leg);
            Stop b = stops.get(leg + 1);
            if (alongLeg >= legLength[leg]) {
                return (bearing(b.lat, b.lon, a.lat, a.lon) + 180) % 360;
            }
            double[] p = interpolate(a, b, alongLeg / legLength[leg]);
            return bearing(p[0], p[1], b.lat, b.lon);
        }

        /** The point at a distance from the route's start (clamped to the route). */
        Match pointAt(double along) {
            Match m = new Match();
            int leg = 0;
            while (leg < legCount() - 1 && along > legStart[leg] + legLength[leg]) {
                leg++;
            }
            m.leg = leg;
            m.alongLeg = Math.max(0, Math.min(legLength[leg], along - legStart[leg]));
            double[] p = interpolate(stops.get(leg), stops.get(leg + 1),
                    legLength[leg] == 0 ? 0 : m.alongLeg / legLength[leg]);
            m.lat = p[0];
            m.lon = p[1];
            return m;
        }

        /** Projects a position onto one leg (the nearest point of the leg's great circle arc). */
        Match project(int leg, double lat, double lon) {
            Stop a = stops.get(leg);
            Stop b = stops.get(leg + 1);
            Match m = new Match();
            m.leg = leg;
            double len = legLength[leg];
            double along = 0;
            if (len > 0) {
                double d13 = distance(a.lat, a.lon, lat, lon) / EARTH_RADIUS_M;
                double t13 = Math.toRadians(bearing(a.lat, a.lon, lat, lon));
                double t12 = Math.toRadians(bearing(a.lat, a.lon, b.lat, b.lon));
                double xt = Math.asin(Math.sin(d13) * Math.sin(t13 - t12));
                double cos = Math.cos(d13) / Math.cos(xt);
                double at = Math.acos(Math.max(-1, Math.min(1, cos))) * EARTH_RADIUS_M;
                if (Math.cos(t13 - t12) < 0) {
                    at = -at;
                }
                along = Math.max(0, Math.min(len, at));
            }
            double[] p = interpolate(a, b, len == 0 ? 0 : along / len);
            m.alongLeg = along;
            m.lat = p[0];
            m.lon = p[1];
            m.offRoute = distance(lat, lon, p[0], p[1]);
            return m;
        }

        /** The stops as shape points of the overview, latitude and longitude in 1e-5 degrees. */
        List<Integer> overviewPoints() {
            List<Integer> points = new ArrayList<>();
            for (Stop s : stops) {
                points.add((int) Math.round(s.lat * 1e5));
                points.add((int) Math.round(s.lon * 1e5));
            }
            return points;
        }

        /** A leg's shape (its two ends) as an encoded polyline. */
        String legPolyline(int leg) {
            Stop a = stops.get(leg);
            Stop b = stops.get(leg + 1);
            return encodePolyline(new double[][]{{a.lat, a.lon}, {b.lat, b.lon}});
        }
    }

    static double distance(Stop a, Stop b) {
        return distance(a.lat, a.lon, b.lat, b.lon);
    }

    /** Great-circle (haversine) distance in meters. */
    static double distance(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2)
                + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * EARTH_RADIUS_M * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
    }

    /** Initial great-circle bearing in degrees, 0 to 360. */
    static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dl = Math.toRadians(lon2 - lon1);
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The point at a fraction of the great-circle arc from a to b. */
    static double[] interpolate(Stop a, Stop b, double f) {
        double d = distance(a, b) / EARTH_RADIUS_M;
        if (d == 0 || f <= 0) {
            return new double[]{a.lat, a.lon};
        }
        if (f >= 1) {
            return new double[]{b.lat, b.lon};
        }
        double p1 = Math.toRadians(a.lat);
        double l1 = Math.toRadians(a.lon);
        double p2 = Math.toRadians(b.lat);
        double l2 = Math.toRadians(b.lon);
        double wa = Math.sin((1 - f) * d) / Math.sin(d);
        double wb = Math.sin(f * d) / Math.sin(d);
        double x = wa * Math.cos(p1) * Math.cos(l1) + wb * Math.cos(p2) * Math.cos(l2);
        double y = wa * Math.cos(p1) * Math.sin(l1) + wb * Math.cos(p2) * Math.sin(l2);
        double z = wa * Math.sin(p1) + wb * Math.sin(p2);
        return new double[]{Math.toDegrees(Math.atan2(z, Math.sqrt(x * x + y * y))),
                Math.toDegrees(Math.atan2(y, x))};
    }

    /** Turn type of a bearing change in degrees (positive to the right). */
    static int turnTypeOf(double change) {
        double c = ((change % 360) + 540) % 360 - 180;
        double a = Math.abs(c);
        if (a < 10) {
            return TURN_CONTINUE;
        } else if (a < 45) {
            return c > 0 ? TURN_SLIGHT_RIGHT : TURN_SLIGHT_LEFT;
        } else if (a < 135) {
            return c > 0 ? TURN_RIGHT : TURN_LEFT;
        } else if (a < 170) {
            return c > 0 ? TURN_HARD_RIGHT : TURN_HARD_LEFT;
        }
        return c > 0 ? TURN_RIGHT_UTURN : TURN_LEFT_UTURN;
    }

    /** Seconds to drive a distance at the fixed driving speed. */
    static int timeFor(double meters) {
        return (int) Math.round(meters / DRIVING_SPEED_MPS);
    }

    /** Encodes points (latitude, longitude) as a polyline string of 1e-5 degree steps. */
    static String encodePolyline(double[][] points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lon = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lon - lastLon, sb);
            lastLat = lat;
            lastLon = lon;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        long s = v < 0 ? ~(v << 1) : v << 1;
        while (s >= 0x20) {
            sb.append((char) ((0x20 | (s & 0x1f)) + 63));
            s >>= 5;
        }
        sb.append((char) (s + 63));
    }

    /** Decodes a polyline string of 1e-5 degree steps into points (latitude, longitude). */
    static List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lon = 0;
        while (index < encoded.length()) {
            long[] value = new long[2];
            for (int k = 0; k < 2; k++) {
                int b;
                int shift = 0;
                long result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lon += value[1];
            points.add(new double[]{lat / 1e5, lon / 1e5});
        }
        return points;
    }

    /** A distance as spoken in the unit type of the system profile. */
    static String spokenDistance(double meters, int unitType) {
        if (unitType == UNIT_IMPERIAL || unitType == UNIT_IMPERIAL_UK) {
            double miles = meters / 1609.344;
            if (miles >= 0.1) {
                return String.format(Locale.US, "%.1f miles", miles);
            }
            if (unitType == UNIT_IMPERIAL_UK) {
                return Math.round(meters / 0.9144 / 10) * 10 + " yards";
            }
            return Math.round(meters / 0.3048 / 10) * 10 + " feet";
        }
        if (meters >= 1000) {
            return String.format(Locale.US, "%.1f kilometers", meters / 1000);
        }
        return Math.round(meters / 10) * 10 + " meters";
    }

    /** The voice prompt of a leg's maneuver: turn, distance to it, and the place it is at. */
    static String prompt(int turnType, double meters, String name, int unitType) {
        String at = name.isEmpty() ? "" : " at " + name;
        String action;
        switch (turnType) {
            case TURN_CONTINUE: action = "continue straight"; break;
            case TURN_SLIGHT_RIGHT: action = "bear right"; break;
            case TURN_RIGHT: action = "turn right"; break;
            case TURN_HARD_RIGHT: action = "turn sharp right"; break;
            case TURN_RIGHT_UTURN:
            case TURN_LEFT_UTURN: action = "make a U-turn"; break;
            case TURN_HARD_LEFT: action = "turn sharp left"; break;
            case TURN_LEFT: action = "turn left"; break;
            case TURN_SLIGHT_LEFT: action = "bear left"; break;
            default:
                action = "arrive";
                at = name.isEmpty() ? " at your destination" : at;
                break;
        }
        return "In " + spokenDistance(meters, unitType) + ", " + action + at;
    }
}
