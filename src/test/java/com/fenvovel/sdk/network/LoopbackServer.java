package com.fenvovel.sdk.network;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test HTTP server on 127.0.0.1 (any free port). While one is open, every https URL opened in this
 * JVM (the SDK's LogShed collector included) is answered by it over plain HTTP instead, so nothing
 * leaves this machine; closed, https is the JDK's own again. It records each request and answers
 * with the status, headers and body last set by {@link #answer}.
 */
public class LoopbackServer implements Closeable {

    /** One request as the server received it. */
    public static class Request {
        public final String method;
        public final String pathAndQuery;
        public final Headers headers;
        public final byte[] body;

        Request(String method, String pathAndQuery, Headers headers, byte[] body) {
            this.method = method;
            this.pathAndQuery = pathAndQuery;
            this.headers = headers;
            this.body = body;
        }
    }

    /**
     * Written by the constructor and by close() on the test thread, read by the redirect on
     * whatever thread opens a URL, hence volatile; the server constructed last wins.
     */
    private static volatile LoopbackServer openServer;
    /**
     * Guarded by the synchronized installHttpsRedirect, because the JDK accepts only one stream
     * handler factory per JVM.
     */
    private static boolean redirectInstalled;

    private final HttpServer server;
    private final BlockingQueue<Request> requests = new LinkedBlockingQueue<>();
    /**
     * Set by the redirect thread and read by the test thread.
     */
    private volatile URLConnection lastConnection;
    /**
     * The answer fields are written by answer() on the test thread and read by the server's
     * handler threads, so each is volatile; until answer() is called, requests get 200 with no
     * body.
     */
    private volatile int status = 200;
    private volatile byte[] body = new byte[0];
    private volatile String[] headers = new String[0];

    public LoopbackServer() throws IOException {
        installHttpsRedirect();
        // Port 0 lets the system pick a free port, and a backlog of 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context receives every path.
        server.createContext("/", exchange -> {
            byte[] received;
            // The request body is read to its end before anything is answered, so the recorded
            // Request holds all of it.
            try (InputStream in = exchange.getRequestBody()) {
                received = in.readAllBytes();
            }
            // The request is queued before the response is sent, so by the time the client has its
            // answer, take() can already return the request.
            requests.add(new Request(exchange.getRequestMethod(), exchange.getRequestURI().toString(),
                    exchange.getRequestHeaders(), received));
            // Body and headers are read into locals once, so the length announced and the bytes
            // written come from the same array.
            byte[] answer = body;
            String[] answerHeaders = headers;
            // Headers are taken in name and value pairs; a trailing name with no value is skipped.
            // For example, {"X-Answer","yes"} adds one header and {"A"} adds none.
            for (int i = 0; i + 1 < answerHeaders.length; i += 2) {
                exchange.getResponseHeaders().add(answerHeaders[i], answerHeaders[i + 1]);
            }
            // HttpServer reads a length of -1 as "no body", so an empty answer gets no
            // Content-Length; the write of zero bytes below is then harmless.
            exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        // Registered only after start(), so the redirect never points at a server that is not yet
        // listening.
        openServer = this;
    }

    /** Sets the answer to every following request; headers as name, value, name, value... */
    public void answer(int status, byte[] body, String... headers) {
        this.status = status;
        this.body = body;
        this.headers = headers;
    }

    /** An https URL that reaches this server while it is open. */
    public String url(String pathAndQuery) {
        // The host is never contacted, because the redirect keeps only the path and query of the
        // URL.
        return "https://loopback.test" + pathAndQuery;
    }

    /** The next request received, waiting up to 10 s; null if none came. */
    public Request take() throws InterruptedException {
        // Returns null when 10 seconds pass with no request, so a caller dereferencing the result
        // fails at once instead of hanging.
        return requests.poll(10, TimeUnit.SECONDS);
    }

    /** The connection opened last for an https URL, to read the timeouts its opener set. */
    public URLConnection lastConnection() {
        return lastConnection;
    }

    @Override
    public void close() {
        openServer = null;
        // A delay of 0 stops the server without waiting for exchanges still running.
        server.stop(0);
    }

    /**
     * The JDK lets a stream handler factory be set once per JVM; the https handler it gives sends
     * to the open server, or, with none open, to the JDK's https handler (kept by a URL made before).
     */
    private static synchronized void installHttpsRedirect() throws IOException {
        if (redirectInstalled) {
            return;
        }
        // This URL is created before the factory is installed, so it keeps the JDK's https
        // handler. Building a new URL with it as context reuses that handler for https specs.
        final URL jdkHttps = new URL("https://localhost");
        final URLStreamHandler handler = new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                LoopbackServer target = openServer;
                if (target == null) {
                    // The full external form is passed so that the host, port and query of the
                    // original URL all reach the JDK handler.
                    return new URL(jdkHttps, url.toExternalForm()).openConnection();
                }
                // getFile() gives the path together with the query, which the server then records
                // as pathAndQuery.
                URLConnection connection = new URL("http", "127.0.0.1", target.server.getAddress().getPort(),
                        url.getFile()).openConnection();
                // The same connection object is returned to the caller, so the timeouts the caller
                // sets later are visible through lastConnection().
                target.lastConnection = connection;
                return connection;
            }
        };
        // Returning null for every other protocol leaves http and the rest to the JDK defaults; a
        // second call in the same JVM would throw, which the redirectInstalled flag prevents.
        URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
        redirectInstalled = true;
    }
}
