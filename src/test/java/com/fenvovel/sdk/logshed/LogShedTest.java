/*
 * Checks usage logging end to end under Robolectric. Events from LogShedLogger and RouteOption
 * setters are queued by the LogShedManager singleton, posted as gzip JSON to a LoopbackServer, and
 * cached in resend files under the LogShed folder when the POST fails. setUp reports free storage
 * so a cache folder exists, then creates the collector and starts the SDK. resetLogShedManager
 * drains the manager's executor before dropping it, which lets a test flush pending sends or
 * rebuild the manager after seeding cache files. Helpers decode posted bodies and wait for the
 * sender thread to finish writing cache files.
 */
package com.fenvovel.sdk.logshed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.TelephonyManager;

import com.fenvovel.foundation.util.ApplicationSignature;
import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.MapSettings;
import com.fenvovel.sdk.navigation.model.RouteOption;
import com.fenvovel.sdk.navigation.model.RouteSettings;
import com.fenvovel.sdk.network.LoopbackServer;
import com.fenvovel.sdk.storage.StorageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * Usage logs: LogShedLogger events reach LogShedManager, which posts them in batches of ten to the
 * collector (here a loopback server the https collector URL is sent to) and caches failed batches.
 */
@RunWith(RobolectricTestRunner.class)
public class LogShedTest {
    /**
     * Sorted alphabetically to match eventNames, which sorts, so order within a batch does not
     * matter; counted by kind it is what logTenEvents produces.
     */
    private static final List<String> TEN_EVENT_NAMES = Arrays.asList("MAP_COLORS", "MAP_OPTIONS", "MAP_OPTIONS",
            "MAP_OPTIONS", "MAP_OPTIONS", "MAP_STYLE_DIMENSION", "ROUTE_OPTIONS", "ROUTE_OPTIONS", "ROUTE_OPTIONS",
            "ROUTE_OPTIONS");

    /**
     * An operator name containing a non-ASCII character, so reading it back from the cache file
     * shows the text survives the round trip.
     */
    private static final String OPERATOR = "T\u00fcrk Telekom";
    /**
     * The first resend file; a second one is used once this one is over its size.
     */
    private static final String FIRST_CACHE_FILE = "resend_logShed_1.log";

    private LoopbackServer collector;

    @Before
    public void setUp() throws Exception {
        resetLogShedManager();
        collector = new LoopbackServer();
        // Robolectric reports no free space unless told: the cache folder goes where there is some.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 1000, 1000, 1000);
        TestSdk.start();
    }

    @After
    public void tearDown() throws Exception {
        // Drains and drops this test's manager before the SDK is released and the collector
        // closed, so no send is still running against a closed server.
        resetLogShedManager();
        InitialiseManager.getInstance().release();
        collector.close();
    }

    /** The manager is a singleton holding queue, cache files and sender: each test gets a new one. */
    private static void resetLogShedManager() throws Exception {
        Field instanceField = LogShedManager.class.getDeclaredField("instance");
        instanceField.setAccessible(true);
        Object manager = instanceField.get(null);
        if (manager != null) {
            Field executorField = LogShedManager.class.getDeclaredField("logShedEventsExecutor");
            executorField.setAccessible(true);
            ExecutorService executor = (ExecutorService) executorField.get(manager);
            // shutdown lets already queued sends finish, and the wait of up to ten seconds means
            // the old manager's posts and cache writes are done before a new one exists.
            executor.shutdown();
            executor.awaitTermination(10, TimeUnit.SECONDS);
            // Cleared only when a manager existed; the next getInstance builds a new one with its
            // own queue and cache state.
            instanceField.set(null, null);
        }
    }

    /** Ten usage events of the kinds in TEN_EVENT_NAMES, from the logger and from route options. */
    private static void logTenEvents() {
        // Seven logger calls plus three RouteOption setters make ten events, which fills one batch
        // and triggers a POST.
        LogShedLogger.logMapStyle(MapSettings.MAP_STYLE_DAY);
        LogShedLogger.logOrientationMode(MapSettings.ORIENTATION_MODE_M2D_NORTH_UP);
        LogShedLogger.logBuildingIn3DModeSetting(true);
        LogShedLogger.logTerrainSetting(false);
        LogShedLogger.logTrafficIncidents(true);
        LogShedLogger.logTrafficFlow(true);
        LogShedLogger.logCurrentRouteOption(RouteSettings.ROUTE_OUTPUT_OVERVIEW);
        // The setters themselves log the events; the option object is otherwise unused.
        RouteOption routeOption = new RouteOption();
        routeOption.setAvoidTollRoad(true);
        routeOption.setAvoidFerry(true);
        routeOption.setAvoidTunnel(true);
    }

    private static void logNightStyle(int times) {
        for (int i = 0; i < times; i++) {
            LogShedLogger.logMapStyle(MapSettings.MAP_STYLE_NIGHT);
        }
    }

    /** The next POST the collector receives: gzip content. */
    private LoopbackServer.Request nextPost() throws Exception {
        // A null from take means no request arrived, which the assertion reports as a missing
        // POST.
        LoopbackServer.Request post = collector.take();
        assertNotNull("no POST reached the collector", post);
        assertEquals("POST", post.method);
        assertEquals("gzip", post.headers.getFirst("Content-Encoding"));
        return post;
    }

    private static JSONArray logsOf(LoopbackServer.Request post) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(post.body))) {
            // The unzipped body is a JSON object whose "logs" array holds one entry per event.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("logs");
        }
    }

    private static List<String> eventNames(JSONArray logs, int from, int to) throws Exception {
        List<String> names = new ArrayList<>();
        for (int i = from; i < to; i++) {
            names.add(logs.getJSONObject(i).getString("event_name"));
        }
        Collections.sort(names);
        return names;
    }

    private static File cacheFolder() {
        return new File(StorageManager.getNeededStoragePath(false, 1024), "LogShed");
    }

    /** A cache file's lines, once it has the expected number of them (written by the sender thread). */
    private static List<String> cachedLines(String name, int expected) throws Exception {
        File file = new File(cacheFolder(), name);
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            if (file.exists()) {
                List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
                // After the deadline it returns whatever is there, so the caller's assertion shows
                // the actual count instead of a timeout. For expected 0 the file must still exist,
                // emptied, because a missing file ends in the AssertionError.
                if (lines.size() == expected || System.currentTimeMillis() > deadline) {
                    return lines;
                }
            } else if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("no cache file " + file);
            }
            Thread.sleep(20);
        }
    }

    @Test
    public void tenEventsArePostedAsOneSignedGzipJsonBatch() throws Exception {
        logTenEvents();

        LoopbackServer.Request post = nextPost();
        // Signed with the application id and a signature that ApplicationSignature computes from
        // the test credentials.
        assertEquals("key", post.headers.getFirst("X-Application-Id"));
        assertEquals(ApplicationSignature.generateSignature("key", "secret"),
                post.headers.getFirst("X-Application-Signature"));
        JSONArray logs = logsOf(post);
        assertEquals(10, logs.length());
        assertEquals(TEN_EVENT_NAMES, eventNames(logs, 0, 10));
        for (int i = 0; i < 10; i++) {
            JSONObject context = logs.getJSONObject(i).getJSONObject("log_context");
            assertEquals("key", context.getString("app_id"));
            assertTrue(context.has("utc_timestamp"));
            // The style-dimension event comes from the north-up 2D orientation mode and carries
            // the action 2D.
            if (logs.getJSONObject(i).getString("event_name").equals("MAP_STYLE_DIMENSION")) {
                assertEquals("every 2D mode is 2D", "2D", logs.getJSONObject(i).getString("action"));
            }
        }
    }

    @Test
    public void failedPostIsCachedAndResentWithNextBatch() throws Exception {
        // the log context is taken once: a new one takes this operator name
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setNetworkOperatorName(OPERATOR);
        Field contextField = LogShedContext.class.getDeclaredField("instance");
        contextField.setAccessible(true);
        contextField.set(null, null);
        // Every POST now gets a 500, so the first batch fails.
        collector.answer(500, new byte[0]);
        logTenEvents();
        assertEquals(10, logsOf(nextPost()).length());

        // The sender thread writes the failed batch after the response, and cachedLines waits
        // until all ten lines are there.
        List<String> cached = cachedLines(FIRST_CACHE_FILE, 10);
        assertEquals(10, cached.size());
        for (String line : cached) {
            assertEquals("key", new JSONObject(line).getJSONObject("log_context").getString("app_id"));
        }

        collector.answer(200, new byte[0]);
        logNightStyle(10);
        JSONArray logs = logsOf(nextPost());
        // Twenty in all: the ten new night-style events come first at 0–9, and the ten cached ones
        // are resent after them at 10–19.
        assertEquals(20, logs.length());
        assertEquals(Collections.nCopies(10, "MAP_COLORS"), eventNames(logs, 0, 10));
        assertEquals(TEN_EVENT_NAMES, eventNames(logs, 10, 20));
        for (int i = 10; i < 20; i++) {
            assertEquals("read back as written", OPERATOR,
                    logs.getJSONObject(i).getJSONObject("log_context").getString("carrier"));
        }
        // Once resent, the first cache file is emptied but kept.
        assertEquals(0, cachedLines(FIRST_CACHE_FILE, 0).size());
    }

    @Test
    public void aNewCacheFileFollowsAFullOne() throws Exception {
        // more than the 1000 KiB a cache file takes, left by earlier offline use
        String line = new LogShedUserEvent("MAP_COLORS", "MapColors").toJsonPacket() + "\n";
        File full = new File(cacheFolder(), FIRST_CACHE_FILE);
        full.getParentFile().mkdirs();
        // 1100 × 1024 bytes divided by the line length, rounded down, gives the number of copies,
        // so the file is just under 1100 KiB and still over 1000 KiB.
        Files.write(full.toPath(), line.repeat(1100 * 1024 / line.length()).getBytes(StandardCharsets.UTF_8));
        // Rebuilt after seeding so the new manager finds the file.
        resetLogShedManager();
        collector.answer(500, new byte[0]);
        logTenEvents();
        // The failing POST carries 100 events, so cached lines go along with the ten new ones.
        assertEquals(100, logsOf(nextPost()).length());

        // With the first file over its size, the 100 failed events go to the second resend file.
        assertEquals(100, cachedLines("resend_logShed_2.log", 100).size());
    }

    @Test
    public void aCachedLineThatCannotBeParsedIsDroppedAndTheCacheDrains() throws Exception {
        String line = new LogShedUserEvent("MAP_COLORS", "MapColors").toJsonPacket() + "\n";
        File cache = new File(cacheFolder(), FIRST_CACHE_FILE);
        cache.getParentFile().mkdirs();
        // A valid line, a truncated line that is not JSON, and another valid line.
        Files.write(cache.toPath(), (line + "{\"event_name\n" + line).getBytes(StandardCharsets.UTF_8));
        resetLogShedManager();
        collector.answer(200, new byte[0]);
        logTenEvents();

        // 2 readable cached lines + 10 new = 12; the broken line is neither sent nor kept.
        assertEquals(12, logsOf(nextPost()).length());
        assertEquals(0, cachedLines(FIRST_CACHE_FILE, 0).size());
    }

    @Test
    public void withoutACacheFolderAFailedBatchIsDroppedWithoutAnException() throws Exception {
        BlockingQueue<Throwable> uncaught = new LinkedBlockingQueue<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Catches exceptions thrown on any thread, including the sender's, which a test assertion
        // alone would miss.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            // no free storage: no cache folder
            ShadowStatFs.reset();
            resetLogShedManager();
            collector.answer(500, new byte[0]);
            logTenEvents();
            nextPost();
            // Draining the executor here makes any failure in handling the dropped batch happen
            // before the poll.
            resetLogShedManager();
            assertNull(uncaught.poll(500, TimeUnit.MILLISECONDS));
        } finally {
            // Restored so later tests keep the previous handler.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void nothingIsLoggedWhileLoggingIsDisabledOrSdkIsNotInitialised() throws Exception {
        // While disabled, these ten would fill a batch if they were queued.
        LogShedManager.getInstance().setLoggingEnabled(false);
        logNightStyle(10);
        LogShedManager.getInstance().setLoggingEnabled(true);

        // Releasing the SDK also drops events, and the next start initialises it again.
        InitialiseManager.getInstance().release();
        logNightStyle(10);
        TestSdk.start();

        logTenEvents();
        JSONArray logs = logsOf(nextPost());
        // The first batch is exactly the ten events logged after re-enabling and restarting, so
        // none of the twenty earlier night-style events was queued.
        assertEquals(TEN_EVENT_NAMES, eventNames(logs, 0, 10));
        assertEquals(10, logs.length());
    }
}
