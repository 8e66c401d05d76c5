// Stand-in for the maker's GL map renderer (not available): makes the renderer's resource requests.
// A null job means the renderer has no source for that resource.
package com.fenvovel.map.engine;

public abstract class AbstractGLMapResourceJobFactory {

    public abstract AbstractGLMapResourceJob newTileResourceRequestJob(String resUrl, int proxyId, int x, int y,
            int tileZoom);

    public abstract AbstractGLMapResourceJob newAnnotationResourceRequestJob(String resUrl, int proxyId,
            int requestedStyle, int resolution, int tileZoom, int[] layerIds);

    public abstract AbstractGLMapResourceJob newTrafficResourceRequestJob(String resUrl, int proxyId, int req);

    public abstract AbstractGLMapResourceJob newHttpResourceRequestJob(String resUrl, int id);

    public abstract AbstractGLMapResourceJob newFileResourceRequestJob(String resUrl, int id);

    public abstract AbstractGLMapResourceJob newBuildingBlockTextureResourceRequestJob(String resUrl, int proxyId);

    public abstract AbstractGLMapResourceJob newBuildingBlockResourceRequestJob(String resUrl, int proxyId, int x,
            int y, int tileZoom);

    /**
     * GLMapSurfaceView asks for the ids of the tiles in view with the tile type ("road" or
     * "feature") as versionTag, the box in view as x, y to w, h (first and last tile column and
     * row at the camera's whole zoom level) and that level as both zoomLevel and projectionId. The
     * job answers with an NgxVectorMap.TileIdsResponse.
     */
    public abstract AbstractGLMapResourceJob newNgxTileIndexResourceRequestJob(String resUrl, int id,
            String versionTag, int x, int y, int w, int h, int zoomLevel, int projectionId);

    /**
     * GLMapSurfaceView asks for each tile's data with the tile type as version and the tile id as
     * offset.
     */
    public abstract AbstractGLMapResourceJob newNgxTileDataResourceRequestJob(String resUrl, int id, String version,
            int offset);

    public abstract AbstractGLMapResourceJob newNgxTileNameResourceRequestJob(String resUrl, int id, String version,
            int rank);

    public abstract AbstractGLMapResourceJob newNgxTileAttributesResourceRequestJob(String resUrl, int id, int rank);
}
