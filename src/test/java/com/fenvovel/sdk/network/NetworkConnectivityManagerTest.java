/*
 * Tests the SDK's HTTP delegate against a LoopbackServer opened before the SDK starts, so that its
 * https requests reach the test server. The engine path takes the delegate registered with
 * AutoSdkConnectionDelegateJNI and feeds it serialized ConnectionRequest bytes, parsing the
 * ConnectionResponse bytes it returns. The entity-service path calls NetworkConnectivityManager
 * get and post directly. Each test sets the server's answer, sends one request, then checks what
 * the server received, the timeouts on the connection it handed out and how the answer was mapped.
 * Teardown releases the SDK and then closes the server.
 */
package com.fenvovel.sdk.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenvovel.arp.sdk.jni.AutoSdkConnectionDelegate;
import com.fenvovel.arp.sdk.jni.AutoSdkConnectionDelegateJNI;
import com.fenvovel.entity.bindings.android.EntityServiceContext;
import com.fenvovel.entity.bindings.android.cloud.NetworkResponse;
import com.fenvovel.proto.auto_sdk.AutoSdkConnectivity.ConnectionConfig;
import com.fenvovel.proto.auto_sdk.AutoSdkConnectivity.ConnectionHeader;
import com.fenvovel.proto.auto_sdk.AutoSdkConnectivity.ConnectionRequest;
import com.fenvovel.proto.auto_sdk.AutoSdkConnectivity.ConnectionResponse;
import com.fenvovel.proto.auto_sdk.AutoSdkConnectivity.ResponseCode;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.map.InitialiseManager;
import com.google.protobuf.ByteString;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

/** The SDK as HTTP delegate of the engine and of the entity service, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class NetworkConnectivityManagerTest {
    private LoopbackServer server;
    /** The delegate the engine was given when the SDK started. */
    private AutoSdkConnectionDelegate engineDelegate;

    @Before
    public void setUp() throws Exception {
        // Opened before the SDK starts, so the https redirect is already in place for every
        // request the SDK makes.
        server = new LoopbackServer();
        TestSdk.start();
        // Read only after TestSdk.start(), which is what registers the delegate with the engine
        // side.
        engineDelegate = AutoSdkConnectionDelegateJNI.getInstance().getDelegate();
    }

    @After
    public void tearDown() {
        InitialiseManager.getInstance().release();
        server.close();
    }

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /**
     * Compares names ignoring case, since HTTP header names are case-insensitive; returns the
     * first match, or null when the header is absent.
     */
    private static String header(ConnectionResponse response, String name) {
        for (ConnectionHeader header : response.getHeadersList()) {
            if (header.getName().equalsIgnoreCase(name)) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Every engine request carries X-Engine: nav, so each test can check that request headers are
     * forwarded to the server.
     */
    private ConnectionRequest.Builder request(String path) {
        return ConnectionRequest.newBuilder().setUrl(server.url(path))
                .addHeaders(ConnectionHeader.newBuilder().setName("X-Engine").setValue("nav"));
    }

    /**
     * Reads the timeouts from the connection the redirect handed to the SDK, so it checks exactly
     * what the SDK set on it; it needs a request to have been made first.
     */
    private void assertTimeouts(int connectMs, int readMs) {
        URLConnection connection = server.lastConnection();
        assertEquals(connectMs, connection.getConnectTimeout());
        assertEquals(readMs, connection.getReadTimeout());
    }

    // --- the engine's requests (ConnectionRequest in, ConnectionResponse out) ---

    @Test
    public void engineGetSendsHeadersAndConfigTimeoutsAndAnswersOk() throws Exception {
        server.answer(200, "tile".getBytes(StandardCharsets.UTF_8), "X-Answer", "yes");
        ConnectionRequest request = request("/tiles?x=1")
                .setConfig(ConnectionConfig.newBuilder().setConnectTimeoutInSecond(3).setReadTimeoutInSecond(2))
                .build();

        // The delegate returns serialized ConnectionResponse bytes, which are parsed here to read
        // the code, headers and body.
        ConnectionResponse response = ConnectionResponse.parseFrom(engineDelegate.get(request.toByteArray()));

        // take() waits up to 10 seconds; if nothing arrives, it gives null and the next line
        // fails.
        LoopbackServer.Request received = server.take();
        assertEquals("GET", received.method);
        assertEquals("/tiles?x=1", received.pathAndQuery);
        assertEquals("nav", received.headers.getFirst("X-Engine"));
        // seconds from the config; the read timeout counts ten times
        assertTimeouts(3000, 20000);
        // A 200 status maps to StatusOK, and the server's header and body are copied into the
        // response.
        assertEquals(ResponseCode.StatusOK, response.getCode());
        assertEquals("yes", header(response, "X-Answer"));
        assertEquals("tile", response.getBody().toStringUtf8());
    }

    @Test
    public void enginePostSendsBodyWithDefaultTimeoutsAndOnly200IsOk() throws Exception {
        // 201 is still a success in HTTP, but the assertions below show that only exactly 200 maps
        // to StatusOK; the body is passed on either way.
        server.answer(201, "made".getBytes(StandardCharsets.UTF_8));
        ConnectionRequest request = request("/report")
                .setBody(ByteString.copyFromUtf8("payload")).build();

        ConnectionResponse response = ConnectionResponse.parseFrom(engineDelegate.post(request.toByteArray()));

        LoopbackServer.Request received = server.take();
        assertEquals("POST", received.method);
        assertEquals("nav", received.headers.getFirst("X-Engine"));
        assertEquals("payload", text(received.body));
        // With no ConnectionConfig, the connection gets 60000 ms to connect and 30000 ms to read.
        assertTimeouts(60000, 30000);
        assertEquals(ResponseCode.StatusError, response.getCode());
        assertEquals("made", response.getBody().toStringUtf8());
    }

    @Test
    public void engineGetInflatesGzipBody() throws Exception {
        // The answer sets no Content-Encoding header, so the gzip body must be recognised and
        // inflated by the SDK itself before it reaches the response.
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write("inflated".getBytes(StandardCharsets.UTF_8));
        }
        server.answer(200, zipped.toByteArray());

        ConnectionResponse response = ConnectionResponse.parseFrom(
                engineDelegate.get(request("/zipped").build().toByteArray()));

        assertEquals(ResponseCode.StatusOK, response.getCode());
        assertEquals("inflated", response.getBody().toStringUtf8());
    }

    @Test
    public void engineGetOfMissingResourceGivesErrorBody() throws Exception {
        // HttpURLConnection throws on getInputStream for a 404, so the body only reaches the
        // response if the SDK reads the error stream.
        server.answer(404, "no such tile".getBytes(StandardCharsets.UTF_8));

        ConnectionResponse response = ConnectionResponse.parseFrom(
                engineDelegate.get(request("/missing").build().toByteArray()));

        assertEquals(ResponseCode.StatusError, response.getCode());
        assertEquals("no such tile", response.getBody().toStringUtf8());
    }

    @Test
    public void unparsableEngineRequestGivesNull() {
        // Two 0xff bytes do not parse as a ConnectionRequest; together with a null input, these
        // cases must give null.
        byte[] garbage = {(byte) 0xff, (byte) 0xff};
        assertNull(engineDelegate.get(garbage));
        assertNull(engineDelegate.post(garbage));
        assertNull(engineDelegate.get(null));
        // The server is new for each test, so a null last connection proves that no request was
        // even opened.
        assertNull(server.lastConnection());
    }

    // --- the entity service's requests ---

    @Test
    public void entityServiceGet() throws Exception {
        server.answer(200, "{\"entity\":1}".getBytes(StandardCharsets.UTF_8));

        // Worked number: 2500 ms is cut to 2 whole seconds, which is 2000 ms on the connection.
        NetworkResponse response = NetworkConnectivityManager.getInstance().get(server.url("/entities/1"),
                Collections.singletonMap("X-Entity", "e"), new EntityServiceContext(), 2500, 1);

        LoopbackServer.Request received = server.take();
        assertEquals("GET", received.method);
        assertEquals("/entities/1", received.pathAndQuery);
        assertEquals("e", received.headers.getFirst("X-Entity"));
        // whole seconds of the timeout; the read timeout is always the default
        assertTimeouts(2000, 30000);
        assertEquals(200, response.status);
        assertEquals("{\"entity\":1}", text(response.data));
        // The body {"entity":1} is 12 bytes, matching the content length reported.
        assertEquals(12, response.contentLength);
    }

    @Test
    public void entityServicePost() throws Exception {
        server.answer(200, "stored".getBytes(StandardCharsets.UTF_8));

        // "é" is two bytes in UTF-8, so comparing raw bytes on the server side checks that the
        // body is sent as UTF-8.
        NetworkResponse response = NetworkConnectivityManager.getInstance().post("{\"name\":\"é\"}",
                server.url("/entities"), Collections.singletonMap("Content-Type", "application/json"),
                new EntityServiceContext(), 5000, 0);

        LoopbackServer.Request received = server.take();
        assertEquals("POST", received.method);
        assertEquals("application/json", received.headers.getFirst("Content-Type"));
        assertArrayEquals("{\"name\":\"é\"}".getBytes(StandardCharsets.UTF_8), received.body);
        // A timeout of 5000 ms is already whole seconds, so it arrives unchanged; the read timeout
        // stays at 30000 ms.
        assertTimeouts(5000, 30000);
        assertEquals(200, response.status);
        assertEquals("stored", text(response.data));
    }

    // --- connectivity ---

    @Test
    public void connectivityStatusReachesEngine() {
        // The manager itself is the object registered as the engine's delegate.
        assertSame(NetworkConnectivityManager.getInstance(), engineDelegate);
        // Status changes given to the manager must reach AutoSdkConnectionDelegateJNI in both
        // directions.
        NetworkConnectivityManager.getInstance().updateNetworkConnectivityStatus(true);
        assertTrue(AutoSdkConnectionDelegateJNI.getInstance().isConnected());
        NetworkConnectivityManager.getInstance().updateNetworkConnectivityStatus(false);
        assertFalse(AutoSdkConnectionDelegateJNI.getInstance().isConnected());
    }
}
