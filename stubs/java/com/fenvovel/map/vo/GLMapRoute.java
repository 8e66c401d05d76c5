// Stand-in for the maker's GL map renderer (not available): a route line handed to the renderer,
// as segments of edges, each edge a polyline with an optional traffic style.
package com.fenvovel.map.vo;

import com.fenvovel.foundation.vo.LatLon;

import java.util.ArrayList;
import java.util.List;

public class GLMapRoute {

    private final ArrayList<GLMapSegment> segmentList = new ArrayList<>();

    public void addSegment(GLMapSegment segment) {
        segmentList.add(segment);
    }

    public ArrayList<GLMapSegment> getSegmentList() {
        return segmentList;
    }

    /**
     * Every point of the route, segment by segment and edge by edge.
     */
    public List<LatLon> getLatLonList() {
        List<LatLon> points = new ArrayList<>();
        for (GLMapSegment segment : segmentList) {
            for (GLMapEdge edge : segment.getEdgeList()) {
                points.addAll(edge.getLatLonList());
            }
        }
        return points;
    }

    /**
     * One manoeuvre's stretch of the route; its turn arrow is drawn from its type and side.
     */
    public static class GLMapSegment {

        public enum eArrowTurnType {
            eArrowTurnType_UTurn
        }

        private final ArrayList<GLMapEdge> edgeList = new ArrayList<>();
        /**
         * Null until set: no special arrow.
         */
        private eArrowTurnType turnType;
        private boolean stretchRight;

        public void addEdge(GLMapEdge edge) {
            edgeList.add(edge);
        }

        public ArrayList<GLMapEdge> getEdgeList() {
            return edgeList;
        }

        public void SetTurnType(eArrowTurnType turnType) {
            this.turnType = turnType;
        }

        public eArrowTurnType getTurnType() {
            return turnType;
        }

        public void SetStretchRight(boolean stretchRight) {
            this.stretchRight = stretchRight;
        }

        public boolean isStretchRight() {
            return stretchRight;
        }
    }

    /**
     * A polyline of the route; the style colours it by traffic.
     */
    public static class GLMapEdge {

        public enum eEdgeStyle {
            eEdgeStyle_FreeFlow,
            eEdgeStyle_SlowSpeed,
            eEdgeStyle_Congested,
            eEdgeStyle_Closed
        }

        private final ArrayList<LatLon> latLonList = new ArrayList<>();
        /**
         * Null until set: the route style's own colour.
         */
        private eEdgeStyle style;

        public ArrayList<LatLon> getLatLonList() {
            return latLonList;
        }

        public void setStyle(eEdgeStyle style) {
            this.style = style;
        }

        public eEdgeStyle getStyle() {
            return style;
        }
    }
}
