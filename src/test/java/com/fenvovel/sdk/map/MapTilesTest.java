/*
 * Drives MapView's tile loading and the HTTP resource job factory. The tile tests set the data
 * proxy flag in the shared settings before the view exists, then move the camera and check which
 * tiles the view holds. A tile must be parsed from its stored bytes, and its key must match its
 * payload. The HTTP test answers from a local server whose status code can be changed between
 * requests, so it can count how many requests actually reach the network.
 */
package com.fenvovel.sdk.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvovel.foundation.vo.LatLon;
import com.fenvovel.map.engine.AbstractGLMapResourceJobFactory;
import com.fenvovel.proto.ngx_map.NgxVectorMap;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The map's resource jobs: tiles from the map data service, and HTTP resources with their cache.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTilesTest extends MapTestSupport {

    @Test
    public void tilesInViewAreLoadedAfterEachCameraMoveWhileTheDataProxyIsReady() throws Exception {
        // The flag is set before the view is initialised, because initialisation already asks for
        // the first tiles.
        InitialiseManager.getInstance().getInitialiseSettings().setDataProxyReady(true);
        MapView mapView = initialisedMapView();
        assertCentreTileLoaded(mapView, DEFAULT_LAT, DEFAULT_LON);

        mapView.moveTo(latLon(48.85, 2.35));
        // The move only takes effect in the frames it posts, which idle runs.
        idle();
        assertCentreTileLoaded(mapView, 48.85, 2.35);

        // Keys have the form type/id; for example, road/123 must parse as a road tile with id 123,
        // and any type other than road is expected to be a feature tile.
        for (Map.Entry<String, byte[]> tile : mapView.getLoadedTiles().entrySet()) {
            NgxVectorMap.TileDataResponse data = NgxVectorMap.TileDataResponse.parseFrom(tile.getValue());
            String[] key = tile.getKey().split("/");
            assertEquals(Integer.parseInt(key[1]), data.getTileId());
            assertEquals(key[0].equals("road") ? NgxVectorMap.TileType.ROAD_TILE : NgxVectorMap.TileType.FEATURE_TILE,
                    data.getTileType());
        }
    }

    @Test
    public void nothingIsLoadedWhileTheDataProxyIsNotReady() throws Exception {
        // With the proxy not ready, neither the first frames nor the move may fetch anything.
        InitialiseManager.getInstance().getInitialiseSettings().setDataProxyReady(false);
        MapView mapView = initialisedMapView();

        mapView.moveTo(latLon(48.85, 2.35));
        idle();

        assertTrue(mapView.getLoadedTiles().isEmpty());
    }

    @Test
    public void httpResourceIsFetchedOnceThenServedFromTheCacheAndAnErrorAnswerIsNotCached() throws Exception {
        byte[] body = "map style sheet".getBytes(StandardCharsets.UTF_8);
        AtomicInteger requests = new AtomicInteger();
        AtomicInteger status = new AtomicInteger(503);
        // Port 0 lets the system pick a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            // The body is sent with every status, so an error answer still carries the same bytes
            // a success would.
            exchange.sendResponseHeaders(status.get(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            // A path unique to this run keeps any entry cached by an earlier run from answering
            // the first request.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/styles/" + System.nanoTime();
            AbstractGLMapResourceJobFactory factory = MapResourceJobFactory.getInstance();

            // The 503 answer gives null and must not be cached, since the next request with status
            // 200 has to reach the server.
            assertNull(factory.newHttpResourceRequestJob(url, 0).requestDelegate());
            status.set(200);
            assertArrayEquals(body, factory.newHttpResourceRequestJob(url, 0).requestDelegate());
            // The third request is served from the cache, so the server sees only two requests in
            // all.
            assertArrayEquals(body, factory.newHttpResourceRequestJob(url, 0).requestDelegate());

            assertEquals(2, requests.get());
        } finally {
            // Stopping with delay 0 frees the port at once even when an assertion failed.
            server.stop(0);
        }
    }

    /**
     * Both a road and a feature tile hold the tile column and row (at the map's zoom level 6) of
     * this place.
     */
    private static void assertCentreTileLoaded(MapView mapView, double lat, double lon) throws Exception {
        // The integer level is the tile level; at level 6 there are 64 tiles per side.
        int level = (int) Math.floor(mapView.getZoomLevel());
        int tiles = 1 << level;
        // Column from longitude: at 4.89 and level 6, (184.89 / 360) * 64 is about 32.87, so
        // column 32.
        int column = (int) Math.floor((lon + 180) / 360 * tiles);
        double latRad = Math.toRadians(lat);
        // Row from latitude by the standard web map tile formula: at 52.37 and level 6, ln(tan +
        // sec) is about 1.077, and (1 - 1.077 / PI) / 2 * 64 is about 21.03, so row 21.
        int row = (int) Math.floor((1 - Math.log(Math.tan(latRad) + 1 / Math.cos(latRad)) / Math.PI) / 2 * tiles);
        boolean road = false;
        boolean feature = false;
        for (Map.Entry<String, byte[]> tile : mapView.getLoadedTiles().entrySet()) {
            NgxVectorMap.TileDataResponse data = NgxVectorMap.TileDataResponse.parseFrom(tile.getValue());
            // A tile's bound box holds its column and row as minX and minY, so the test matches on
            // those instead of on the key.
            if (data.getLevel() == level && data.getBoundBox().getMinX() == column
                    && data.getBoundBox().getMinY() == row) {
                // Both flags only collect hits, so the tiles may arrive in any order.
                road |= tile.getKey().startsWith("road/");
                feature |= tile.getKey().startsWith("feature/");
            }
        }
        // On failure the message lists every loaded key.
        assertTrue(mapView.getLoadedTiles().keySet().toString(), road && feature);
    }

    private static LatLon latLon(double lat, double lon) {
        LatLon latLon = new LatLon();
        latLon.setLat(lat);
        latLon.setLon(lon);
        return latLon;
    }
}
