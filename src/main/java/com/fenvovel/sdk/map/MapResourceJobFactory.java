/*
 * Singleton factory the map engine calls to create resource-loading jobs. HTTP requests and the
 * four tile index, data, name and attribute request kinds get a concrete job, with the engine's
 * arguments forwarded unchanged. Every other request kind returns null.
 */
package com.fenvovel.sdk.map;

import com.fenvovel.map.engine.AbstractGLMapResourceJob;
import com.fenvovel.map.engine.AbstractGLMapResourceJobFactory;

/**
 * Factory creating the resource request jobs used by the map engine.
 */
final class MapResourceJobFactory extends AbstractGLMapResourceJobFactory {
    /**
     * Created once at class load; with the private constructor below, getInstance always returns
     * this same object.
     */
    private static MapResourceJobFactory instance = new MapResourceJobFactory();

    private MapResourceJobFactory() {
    }

    public static MapResourceJobFactory getInstance() {
        return instance;
    }

    @Override
    public AbstractGLMapResourceJob newTileResourceRequestJob(String resUrl, int proxyId, int x, int y, int tileZoom) {
        // No job is created for this request kind; the caller receives null.
        return null;
    }

    @Override
    public AbstractGLMapResourceJob newAnnotationResourceRequestJob(String resUrl, int proxyId, int requestedStyle,
            int resolution, int tileZoom, int[] layerIds) {
        return null;
    }

    @Override
    public AbstractGLMapResourceJob newTrafficResourceRequestJob(String resUrl, int proxyId, int req) {
        return null;
    }

    @Override
    public AbstractGLMapResourceJob newHttpResourceRequestJob(String resUrl, int id) {
        // The URL and request id are handed to the HTTP job as given.
        return new MapHttpResourceRequestJob(resUrl, id);
    }

    @Override
    public AbstractGLMapResourceJob newFileResourceRequestJob(String resUrl, int id) {
        return null;
    }

    @Override
    public AbstractGLMapResourceJob newBuildingBlockTextureResourceRequestJob(String resUrl, int proxyId) {
        return null;
    }

    @Override
    public AbstractGLMapResourceJob newBuildingBlockResourceRequestJob(String resUrl, int proxyId, int x, int y,
            int tileZoom) {
        return null;
    }

    @Override
    public AbstractGLMapResourceJob newNgxTileIndexResourceRequestJob(String resUrl, int id, String versionTag, int x,
            int y, int w, int h, int zoomLevel, int projectionId) {
        // All index parameters, including the version tag and projection id, are forwarded as
        // received.
        return new MapTileIndexResourceRequestJob(resUrl, id, versionTag, x, y, w, h, zoomLevel, projectionId);
    }

    @Override
    public AbstractGLMapResourceJob newNgxTileDataResourceRequestJob(String resUrl, int id, String version, int offset) {
        // The version and offset pass through unchanged so the job can address the requested piece
        // of tile data.
        return new MapTileDataResourceRequestJob(resUrl, id, version, offset);
    }

    @Override
    public AbstractGLMapResourceJob newNgxTileNameResourceRequestJob(String resUrl, int id, String version, int rank) {
        // Rank and version are passed straight to the name lookup job.
        return new MapTileNameResourceRequestJob(resUrl, id, version, rank);
    }

    @Override
    public AbstractGLMapResourceJob newNgxTileAttributesResourceRequestJob(String resUrl, int id, int rank) {
        // Unlike the other tile jobs, the attributes job receives no version.
        return new MapTileAttributesResourceRequestJob(resUrl, id, rank);
    }
}
