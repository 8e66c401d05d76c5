/*
 * A mutable holder with no checks: each getter returns what its setter last stored. Unset fields
 * keep Java defaults (null strings, 0.0 coordinates, proxy flag false), except region, which
 * starts at NO_REGION. It is filled before the SDK starts and then passed to
 * InitialiseManager.initialise.
 */
package com.fenvovel.sdk.map;

/**
 * What the SDK needs to start: the API key pair, the folder of the map data, the position used
 * until a fix arrives, and optionally a region whose engine config is taken from the assets.
 */
public class InitialiseSettings {
    /**
     * No region: only the shared engine config is copied.
     */
    public static final int NO_REGION = -1;

    private String apiKey;
    private String secretApiKey;
    private String mapDataPath;
    /**
     * Degrees, 0.0 until setDefaultPosition is called, which always sets latitude and longitude
     * together.
     */
    private double defaultLat;
    private double defaultLon;
    private boolean dataProxyReady;
    /**
     * Starts at NO_REGION, so settings whose setRegion is never called ask for no region copy.
     */
    private int region = NO_REGION;
    /**
     * Null until setRegion; it only has meaning together with region, which is why both are set in
     * one call.
     */
    private String regionConfigFolder;

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecretApiKey() {
        return secretApiKey;
    }

    public void setSecretApiKey(String secretApiKey) {
        this.secretApiKey = secretApiKey;
    }

    public String getMapDataPath() {
        return mapDataPath;
    }

    public void setMapDataPath(String mapDataPath) {
        this.mapDataPath = mapDataPath;
    }

    public double getDefaultLat() {
        return defaultLat;
    }

    public double getDefaultLon() {
        return defaultLon;
    }

    public void setDefaultPosition(double defaultLat, double defaultLon) {
        this.defaultLat = defaultLat;
        this.defaultLon = defaultLon;
    }

    /**
     * True when the map tiles are served through the SDK's map data proxy; the map view then
     * asks the engine for them.
     */
    public boolean isDataProxyReady() {
        return dataProxyReady;
    }

    public void setDataProxyReady(boolean dataProxyReady) {
        this.dataProxyReady = dataProxyReady;
    }

    public int getRegion() {
        return region;
    }

    public String getRegionConfigFolder() {
        return regionConfigFolder;
    }

    /**
     * @param region             the region code, stored so the same region is copied only once
     * @param regionConfigFolder the asset folder holding the region's mapengine_config
     */
    public void setRegion(int region, String regionConfigFolder) {
        this.region = region;
        this.regionConfigFolder = regionConfigFolder;
    }
}
