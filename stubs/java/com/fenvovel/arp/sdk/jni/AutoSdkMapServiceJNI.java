// Stand-in for the maker's native map-data service (not available): synchronous directions as a
// straight great-circle route, and the vector map tile service answering from the request alone.
// Tiles form a quadtree of levels 0 to 15 over tile columns and rows (as the map renderer counts
// them); a tile id is 1 << (2 * level) with the Morton code of its column and row below it. The
// engine holds no map data, so a tile carries its id, type and place but no roads, names or
// attributes. Answers need the navigation engine started; otherwise they are null.
package com.fenvovel.arp.sdk.jni;

import com.fenvovel.arp.sdk.jni.RouteGeometry.Route;
import com.fenvovel.arp.sdk.jni.RouteGeometry.Stop;
import com.fenvovel.map.proto.v4.DirectionsProtoc;
import com.fenvovel.proto.auto_sdk.AutoSdkGpsData.GpsData;
import com.fenvovel.proto.ngx_map.NgxVectorMap;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;

public class AutoSdkMapServiceJNI {
    static final int MAX_TILE_LEVEL = 15;

    private static final AutoSdkMapServiceJNI INSTANCE = new AutoSdkMapServiceJNI();

    private AutoSdkMapServiceJNI() {
    }

    public static AutoSdkMapServiceJNI getInstance() {
        return INSTANCE;
    }

    /**
     * A route from the request's origin (or else the last GPS fix) to its destination; no route
     * without either.
     */
    public byte[] getDirections(byte[] data) {
        AutoSdkNavigationServiceJNI engine = AutoSdkNavigationServiceJNI.getInstance();
        if (!engine.isRunning()) {
            return null;
        }
        DirectionsProtoc.RouteRequest request;
        try {
            request = DirectionsProtoc.RouteRequest.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
        DirectionsProtoc.RouteResponse.Builder response = DirectionsProtoc.RouteResponse.newBuilder();
        GpsData fix = engine.lastFix();
        if (request.hasDestination() && (request.hasOrigin() || fix != null)) {
            List<Stop> stops = new ArrayList<>();
            stops.add(request.hasOrigin()
                    ? new Stop(request.getOrigin().getLatLon().getLat(), request.getOrigin().getLatLon().getLon(), "", -1)
                    : new Stop(fix.getLatitude(), fix.getLongitude(), "", -1));
            stops.add(new Stop(request.getDestination().getLatLon().getLat(),
                    request.getDestination().getLatLon().getLon(), "", -1));
            int style = request.hasStyle() ? request.getStyle().getNumber() : -1;
            response.addRoute(AutoSdkNavigationServiceJNI.directionsRoute(new Route(null, stops, style, false)));
        }
        return response.build().toByteArray();
    }

    /**
     * The ids of the tiles in the bound box (tile columns and rows at the highest level asked
     * for), at each level of the request's range within 0 to 15: the zoom range for feature
     * tiles, the function-class range otherwise (MapTile fills it from the same arguments).
     */
    public byte[] getNgxTileIds(byte[] data) {
        NgxVectorMap.TileIdsRequest request = running() ? parse(NgxVectorMap.TileIdsRequest.parser(), data) : null;
        if (request == null) {
            return null;
        }
        boolean feature = request.getTileType() == NgxVectorMap.TileType.FEATURE_TILE;
        int rangeStart = feature ? request.getMinZoom() : request.getMinFunctionClass();
        int rangeEnd = feature ? request.getMaxZoom() : request.getMaxFunctionClass();
        int top = Math.max(0, Math.max(rangeStart, rangeEnd));
        NgxVectorMap.BoundBox box = request.getBoundBox();
        NgxVectorMap.TileIdsResponse.Builder response = NgxVectorMap.TileIdsResponse.newBuilder();
        for (int level = level(Math.min(rangeStart, rangeEnd)); level <= level(top); level++) {
            int shift = top - level;
            int last = (1 << level) - 1;
            for (int y = clamp(box.getMinY() >> shift, last); y <= clamp(box.getMaxY() >> shift, last); y++) {
                for (int x = clamp(box.getMinX() >> shift, last); x <= clamp(box.getMaxX() >> shift, last); x++) {
                    response.addTileIds(tileId(level, x, y));
                }
            }
        }
        return response.build().toByteArray();
    }

    /** The tile of the requested id and type: its level, column and row. */
    public byte[] getNgxMapTile(byte[] data) {
        NgxVectorMap.TileDataRequest request = running() ? parse(NgxVectorMap.TileDataRequest.parser(), data) : null;
        if (request == null || request.getTileId() <= 0) {
            return null;
        }
        int id = request.getTileId();
        int level = (31 - Integer.numberOfLeadingZeros(id)) / 2;
        int morton = id ^ (1 << (2 * level));
        int x = 0;
        int y = 0;
        for (int bit = 0; bit < level; bit++) {
            x |= ((morton >> (2 * bit)) & 1) << bit;
            y |= ((morton >> (2 * bit + 1)) & 1) << bit;
        }
        NgxVectorMap.TileDataResponse.Builder response = NgxVectorMap.TileDataResponse.newBuilder()
                .setTileId(id).setLevel(level)
                .setBoundBox(NgxVectorMap.BoundBox.newBuilder().setMinX(x).setMinY(y).setMaxX(x).setMaxY(y));
        if (request.hasTileType()) {
            response.setTileType(request.getTileType());
        }
        return response.build().toByteArray();
    }

    /** The names of a tile: none, the engine holds no map data. */
    public byte[] getNgxTileNames(byte[] data) {
        NgxVectorMap.TileNamesRequest request = running() ? parse(NgxVectorMap.TileNamesRequest.parser(), data) : null;
        if (request == null) {
            return null;
        }
        NgxVectorMap.TileNamesResponse.Builder response = NgxVectorMap.TileNamesResponse.newBuilder()
                .setTileId(request.getTileId());
        if (request.hasTileType()) {
            response.setTileType(request.getTileType());
        }
        return response.build().toByteArray();
    }

    /** The attributes of a space: none, the engine holds no map data. */
    public byte[] getNgxAttributes(byte[] data) {
        NgxVectorMap.SpaceAttributesRequest request = running() ? parse(NgxVectorMap.SpaceAttributesRequest.parser(), data) : null;
        if (request == null) {
            return null;
        }
        return NgxVectorMap.SpaceAttributesResponse.newBuilder().setSpaceId(request.getSpaceId()).build().toByteArray();
    }

    private static boolean running() {
        return AutoSdkNavigationServiceJNI.getInstance().isRunning();
    }

    private static <T> T parse(com.google.protobuf.Parser<T> parser, byte[] data) {
        try {
            return parser.parseFrom(data);
        } catch (InvalidProtocolBufferException e) {
            return null;
        }
    }

    private static int level(int value) {
        return Math.max(0, Math.min(MAX_TILE_LEVEL, value));
    }

    private static int clamp(int value, int last) {
        return Math.max(0, Math.min(last, value));
    }

    static int tileId(int level, int x, int y) {
        int morton = 0;
        for (int bit = 0; bit < level; bit++) {
            morton |= ((x >> bit) & 1) << (2 * bit);
            morton |= ((y >> bit) & 1) << (2 * bit + 1);
        }
        return (1 << (2 * level)) | morton;
    }
}
