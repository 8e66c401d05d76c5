package com.fenvovel.sdk.map;

import com.fenvovel.map.engine.AbstractGLMapResourceJob;

/**
 * MapTileAttributesResourceRequestJob implements resource's request delegate.
 */
class MapTileAttributesResourceRequestJob extends AbstractGLMapResourceJob {

    private int id;

    /**
     * @param uri     the identify of the resource.
     * @param proxyId the proxy id.
     * @param id      the id of tiles.
     */
    public MapTileAttributesResourceRequestJob(String uri, int proxyId, int id) {
        super(uri, proxyId);
        this.id = id;
    }

    /**
     * Delegate function for GLMapDataRequestDelegate, when the map wants to get tile data, it will call this function.
     *
     * @return the byte array contains response data.
     */
    public byte[] requestDelegate() {
        // While the data proxy is not ready, this returns null without any native call. It also
        // returns null when the attributes call fails.
        if (InitialiseManager.getInstance().getInitialiseSettings().isDataProxyReady()) {
            return MapTile.INSTANCE.getNgxAttributes(id);
        }
        else {
            return null;
        }
    }
}
