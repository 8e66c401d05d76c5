package com.fenvovel.sdk.map;

import com.fenvovel.map.engine.AbstractGLMapResourceJob;

/**
 * MapTileDataResourceRequestJob is used for implementing the data request delegate.
 */
class MapTileDataResourceRequestJob extends AbstractGLMapResourceJob {
    private String type;
    private int id;


    /**
     * @param uri     the identify of the resource.
     * @param proxyId the proxy id.
     * @param type    type can be road or feature.
     * @param id      the id of tiles.
     */
    public MapTileDataResourceRequestJob(String uri, int proxyId, String type, int id) {
        super(uri, proxyId);
        this.type = type;
        this.id = id;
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
            // Any string other than "road" or "feature" leaves TILE_TYPE_NONE, so the tile request
            // goes out with no tile type. A null type throws NullPointerException here.
            if (type.equals("road")) {
                tileType = MapTile.TILE_TYPE.TILE_TYPE_ROAD;
            } else if (type.equals("feature")) {
                tileType = MapTile.TILE_TYPE.TILE_TYPE_FEATURE;
            }
            return MapTile.INSTANCE.getNgxMapTile(id, tileType);
        }
        else {
            return null;
        }
    }
}
