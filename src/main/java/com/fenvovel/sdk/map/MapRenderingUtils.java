/*
 * Converts navigation route models into GLMapRoute structures for the map renderer. An overview
 * route becomes a single segment holding a single edge of its overview points. A display route
 * keeps its segment and edge structure, gets U-turn arrow settings, and has each edge styled by
 * the traffic level taken from the navigation data's traffic segments, matched by index. A null
 * input or a null point or segment list yields null rather than an exception.
 */
package com.fenvovel.sdk.map;

import com.fenvovel.map.vo.GLMapRoute;
import com.fenvovel.map.vo.GLMapRoute.GLMapEdge;
import com.fenvovel.map.vo.GLMapRoute.GLMapSegment;
import com.fenvovel.sdk.navigation.controller.NavigationManager;
import com.fenvovel.sdk.navigation.model.DisplayRouteInfo;
import com.fenvovel.sdk.navigation.model.Edge;
import com.fenvovel.sdk.navigation.model.RouteInfo;
import com.fenvovel.sdk.navigation.model.Segment;
import com.fenvovel.sdk.navigation.model.TrafficEdge;
import com.fenvovel.sdk.navigation.model.TrafficFlow;
import com.fenvovel.sdk.navigation.model.TrafficSegment;
import com.fenvovel.sdk.navigation.model.TurnType;

import java.util.ArrayList;
import java.util.List;

/**
 * this class provides some utility functions for MapView.
 */
public class MapRenderingUtils {

	/**
	 * Routes that convert to null are skipped, so the result can be shorter than the input; a null
	 * list throws.
	 */
	public static ArrayList<GLMapRoute> convertNavRoutesToGLMapRoutes(List<RouteInfo> routeInfoList) {
		ArrayList<GLMapRoute> glRouteList = new ArrayList<GLMapRoute>();
		for (int i = 0; i < routeInfoList.size(); i++) {
			GLMapRoute glRoute = convertNavRouteToGLMapRoute(routeInfoList.get(i));
			if (glRoute != null) {
				glRouteList.add(glRoute);
			}
		}
		return glRouteList;
	}

	/**
	 * The whole overview polyline goes into one edge of one segment, so no per-segment detail or
	 * traffic styling survives.
	 */
	public static GLMapRoute convertNavRouteToGLMapRoute(RouteInfo routeInfo) {
		if (routeInfo == null) {
			return null;
		}

		if (routeInfo.getOverviewPointsList() == null) {
			return null;
		}

		GLMapRoute glRoute = new GLMapRoute();
		GLMapSegment glSegment = new GLMapSegment();
		GLMapEdge glEdge = new GLMapEdge();
		glEdge.getLatLonList().addAll(routeInfo.getOverviewPointsList());

		glSegment.addEdge(glEdge);
		glRoute.addSegment(glSegment);

		return glRoute;
	}

	public static GLMapRoute convertDisplayRouteInfoToGLMapRoute(DisplayRouteInfo routeInfo) {
		if (routeInfo == null) {
			return null;
		}
		List<Segment> segments = routeInfo.getSegments();
		if (segments == null) {
			return null;
		}

		GLMapRoute glRoute = new GLMapRoute();

		// Traffic data is matched to route segments by position i, so both lists must list
		// segments in the same order.
		List<TrafficSegment> trafficSegments = NavigationManager.getInstance().getNavigationData().getTrafficSegments();
		TrafficSegment trafficSegment = null;
		for (int i = 0; i < segments.size(); i++) {
			Segment segment = segments.get(i);
			if (segment == null) {
				continue;
			}
			// Past the end of the traffic list, a segment has no traffic.
			if ((trafficSegments != null) && (i < trafficSegments.size())) {
				trafficSegment = trafficSegments.get(i);
			} else {
				trafficSegment = null;
			}

			GLMapSegment glSegment = new GLMapSegment();

			// A left U-turn arrow is not stretched right and a right U-turn is; other turn types
			// keep the segment's defaults.
			if (segment.getTurnType() == TurnType.LeftUTurn) {
				glSegment.SetStretchRight(false);
				glSegment.SetTurnType(GLMapSegment.eArrowTurnType.eArrowTurnType_UTurn);
			} else if (segment.getTurnType() == TurnType.RightUTurn) {
				glSegment.SetStretchRight(true);
				glSegment.SetTurnType(GLMapSegment.eArrowTurnType.eArrowTurnType_UTurn);
			}

			// The segment is added before its edges are checked, so a segment with null edges
			// still appears, empty, and later segments keep their indexes.
			glRoute.getSegmentList().add(glSegment);
			List<Edge> edges = segment.getEdges();
			if (edges == null) {
				continue;
			}

			List<TrafficEdge> trafficEdges = null;
			TrafficEdge trafficEdge = null;
			if (trafficSegment != null) {
				trafficEdges = trafficSegment.getTrafficEdgeList();
			}
			for (int j = 0; j < edges.size(); j++) {
				Edge edge = edges.get(j);
				if (edge == null) {
					continue;
				}
				if ((trafficEdges != null) && (j < trafficEdges.size())) {
					trafficEdge = trafficEdges.get(j);
				}

				GLMapEdge glEdge = new GLMapEdge();
				if (trafficEdge != null && trafficEdge.getTrafficFlow() != null) {
					GLMapEdge.eEdgeStyle edgeStyle =  convertEdgeTraffic(trafficEdge.getTrafficFlow().getTrafficLevel());
					// A level outside the four known ones yields null here, leaving the edge's
					// default style.
					if(edgeStyle != null){
						glEdge.setStyle(edgeStyle);
					}
					
				}
				
				glEdge.getLatLonList().addAll(edge.getShapePoints());

				glSegment.addEdge(glEdge);
			}
		}

		return glRoute;

	}

	/**
	 * Maps the four known traffic levels to edge styles; any other value returns null.
	 */
	private static GLMapEdge.eEdgeStyle convertEdgeTraffic(int trafficLevel) {
		GLMapEdge.eEdgeStyle edgeStyle = null;
		switch (trafficLevel) {
		case TrafficFlow.TRAFFIC_LEVEL_FREE:
			edgeStyle = GLMapEdge.eEdgeStyle.eEdgeStyle_FreeFlow;
			break;
		case TrafficFlow.TRAFFIC_LEVEL_SLOW:
			edgeStyle = GLMapEdge.eEdgeStyle.eEdgeStyle_SlowSpeed;
			break;
		case TrafficFlow.TRAFFIC_LEVEL_CONGEST:
			edgeStyle = GLMapEdge.eEdgeStyle.eEdgeStyle_Congested;
			break;
		case TrafficFlow.TRAFFIC_LEVEL_CLOSED:
			edgeStyle = GLMapEdge.eEdgeStyle.eEdgeStyle_Closed;
			break;
		}

		return edgeStyle;

	}
}
