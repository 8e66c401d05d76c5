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
import com.fenvovel.sdk.navigation.model.TrafficSegment;
import com.fenvovel.sdk.navigation.model.TurnType;

import java.util.ArrayList;
import java.util.List;

/**
 * this class provides some utility functions for MapView.
 */
public class MapRenderingUtils {

	/**
	 * Routes that fail to convert are dropped, so output indices can differ from input indices. A
	 * null list throws.
	 */
	public static ArrayList<GLMapRoute> convertNavRoutesToGLMapRoutes(List<RouteInfo> routeInfoList) {
		ArrayList<GLMapRoute> glRouteList = new ArrayList<GLMapRoute>();
		for (int i = 0; i < routeInfoList.size(); i++) {
			GLMapRoute glrt = convertNavRouteToGLMapRoute(routeInfoList.get(i));
			if (glrt != null) {
				glRouteList.add(glrt);
			}
		}
		return glRouteList;
	}

	/**
	 * Returns null for a null route or missing overview points. Otherwise the whole overview
	 * polyline becomes one segment holding one edge.
	 */
	public static GLMapRoute convertNavRouteToGLMapRoute(RouteInfo routeInfo) {
		if (routeInfo == null) {
			return null;
		}

		if (routeInfo.getOverviewPointsList() == null) {
			return null;
		}

		GLMapRoute glrt = new GLMapRoute();
		GLMapSegment tts = new GLMapSegment();
		GLMapEdge tta;

		tta = new GLMapEdge();
		tta.getLatLonList().addAll(routeInfo.getOverviewPointsList());

		tts.addEdge(tta);
		glrt.addSegment(tts);

		return glrt;
	}

	/**
	 * Traffic data is matched to segments and edges by list index, not by identity.
	 */
	public static GLMapRoute convertDisplayRouteInfoToGLMapRoute(DisplayRouteInfo routeInfo) {
		if (routeInfo == null) {
			return null;
		}
		List<Segment> ss = routeInfo.getSegments();
		if (ss == null) {
			return null;
		}

		GLMapRoute glrt = new GLMapRoute();

		List<TrafficSegment> trafficSegments = NavigationManager.getInstance().getNavigationData().getTrafficSegments();
		TrafficSegment trafficSegment = null;
		for (int i = 0; i < ss.size(); i++) {
			Segment s = ss.get(i);
			// A null segment adds no GLMapSegment, but i still advances, so traffic indices stay
			// aligned with the source list rather than the output.
			if (s == null) {
				continue;
			}
			// Past the end of the traffic list, a segment has no traffic.
			if ((trafficSegments != null) && (i < trafficSegments.size())) {
				trafficSegment = trafficSegments.get(i);
			} else {
				trafficSegment = null;
			}

			GLMapSegment tts = new GLMapSegment();

			// Only U-turns set an arrow type. The stretch side is right for RightUTurn and left
			// for LeftUTurn.
			if (s.getTurnType() == TurnType.LeftUTurn) {
				tts.SetStretchRight(false);
				tts.SetTurnType(GLMapSegment.eArrowTurnType.eArrowTurnType_UTurn);
			} else if (s.getTurnType() == TurnType.RightUTurn) {
				tts.SetStretchRight(true);
				tts.SetTurnType(GLMapSegment.eArrowTurnType.eArrowTurnType_UTurn);
			}

			glrt.getSegmentList().add(tts);
			List<Edge> es = s.getEdges();
			if (es == null) {
				// The segment is already added, so a null edge list leaves an empty segment.
				continue;
			}

			List<TrafficEdge> trafficEdges = null;
			TrafficEdge trafficEdge = null;
			if (trafficSegment != null) {
				trafficEdges = trafficSegment.getTrafficEdgeList();
			}
			for (int j = 0; j < es.size(); j++) {
				Edge e = es.get(j);
				if (e == null) {
					continue;
				}
				// trafficEdge resets per segment, but past the end of the traffic edges it repeats
				// the last one found.
				if ((trafficEdges != null) && (j < trafficEdges.size())) {
					trafficEdge = trafficEdges.get(j);
				}

				GLMapEdge tta = new GLMapEdge();
				if (trafficEdge != null && trafficEdge.getTrafficFlow() != null) {
					GLMapEdge.eEdgeStyle basicTypeStl =  convertEdgeTraffic(trafficEdge.getTrafficFlow().getTrafficLevel());
					if(basicTypeStl != null){
						tta.setStyle(basicTypeStl);
					}
					
				}
				
				tta.getLatLonList().addAll(e.getShapePoints());

				tts.addEdge(tta);
			}
		}

		return glrt;

	}

	/**
	 * Levels 0 to 3 map to free flow, slow, congested and closed. Any other level returns null,
	 * and the caller then leaves the edge style unset.
	 */
	private static GLMapEdge.eEdgeStyle convertEdgeTraffic(int trafficLevel) {
		GLMapEdge.eEdgeStyle bts = null;
		switch (trafficLevel) {
		case 0:
			bts = GLMapEdge.eEdgeStyle.eEdgeStyle_FreeFlow;
			break;
		case 1:
			bts = GLMapEdge.eEdgeStyle.eEdgeStyle_SlowSpeed;
			break;
		case 2:
			bts = GLMapEdge.eEdgeStyle.eEdgeStyle_Congested;
			break;
		case 3:
			bts = GLMapEdge.eEdgeStyle.eEdgeStyle_Closed;
			break;
		}

		return bts;

	}
}
