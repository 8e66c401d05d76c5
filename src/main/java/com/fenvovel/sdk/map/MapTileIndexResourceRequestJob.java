package com.fenvovel.sdk.map;

import com.fenvovel.map.engine.AbstractGLMapResourceJob;

/**
 * MapTileIndexResourceRequestJob is used for implementing the index request delegate.
 */
class MapTileIndexResourceRequestJob extends AbstractGLMapResourceJob {
    private String type;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;
    private int minZoom;
    private int maxZoom;

    /**
     * @param uri     the identify of the resource.
     * @param proxyId the proxy id.
     * @param type    type can be road or feature.
     * @param minX    the minX of the tile.
     * @param minY    the minY of the tile.
     * @param maxX    the maxX of the tile.
     * @param maxY    the maxY of the tile.
     * @param minZoom the minZoom of the tile.
     * @param maxZoom the maxZoom of the tile.
     */
    public MapTileIndexResourceRequestJob(String uri, int proxyId, String type, int minX, int minY, int maxX, int maxY, int minZoom, int maxZoom) {
        super(uri, proxyId);
        this.type = type;
        this.minX = minX;
        this.minY = minY;
        this.maxX = maxX;
        this.maxY = maxY;
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    /**
     * Delegate function for GLMapDataRequestDelegate, when the map wants to get tile data, it will call this function.
     *
     * @return the byte array contains response data.
     */
    public byte[] requestDelegate() {
        // Returns null, with no native request, while the data proxy is not ready.
        if (InitialiseManager.getInstance().getInitialiseSettings().isDataProxyReady()) {
            MapTile.TILE_TYPE tileType = MapTile.TILE_TYPE.TILE_TYPE_NONE;
            // Any string other than "road" or "feature" leaves TILE_TYPE_NONE. A null type throws
            // NullPointerException here.
            if (type.equals("road")) {
                tileType = MapTile.TILE_TYPE.TILE_TYPE_ROAD;
            } else if (type.equals("feature")) {
                tileType = MapTile.TILE_TYPE.TILE_TYPE_FEATURE;
            }
            // minZoom and maxZoom are sent as function classes for road tiles and as zoom levels
            // for feature tiles. With TILE_TYPE_NONE, only the box is sent.
            return MapTile.INSTANCE.getNgxTileIds(minX, minY, maxX, maxY, minZoom, maxZoom, tileType);
        }
        else {
            return null;
        }
    }
}
