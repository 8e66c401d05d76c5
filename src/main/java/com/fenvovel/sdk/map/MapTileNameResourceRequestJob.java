package com.fenvovel.sdk.map;

import com.fenvovel.map.engine.AbstractGLMapResourceJob;

/**
 * MapTileNameResourceRequestJob is used for implementing the name request delegate.
 */
class MapTileNameResourceRequestJob extends AbstractGLMapResourceJob {
    private String type;
    private int id;

    /**
     * @param uri     the identify of the resource.
     * @param proxyId the proxy id.
     * @param type    type can be road or feature.
     * @param id      the id of tiles.
     */
    public MapTileNameResourceRequestJob(String uri, int proxyId, String type, int id) {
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
            // Unlike the data and index jobs, an unknown type string falls back to road rather
            // than none, so names are always requested with a tile type.
            MapTile.TILE_TYPE tileType = MapTile.TILE_TYPE.TILE_TYPE_ROAD;
            if (type.equals("road")) {
                tileType = MapTile.TILE_TYPE.TILE_TYPE_ROAD;
            } else if (type.equals("feature")) {
                tileType = MapTile.TILE_TYPE.TILE_TYPE_FEATURE;
            }
            return MapTile.INSTANCE.getNgxTileNames(id, tileType);
        }
        else {
            return null;
        }
    }
}
