/*
 * Test helpers: build settings on the Robolectric application's files dir, start the SDK and block
 * until its callback answers, and check that a call is refused with a given exception type. start
 * passes the callback result from the SDK's thread to the test thread through a queue.
 */
package com.fenvovel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fenvovel.sdk.exception.InitialiseException;
import com.fenvovel.sdk.map.InitialiseManager;
import com.fenvovel.sdk.map.InitialiseSettings;
import com.fenvovel.sdk.map.SdkInitialization;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Shared by the tests: starts the SDK as an app does, on a map data folder under the app's files
 * dir, and checks the SDK's refusals.
 */
public final class TestSdk {
    private TestSdk() {
    }

    /**
     * The test settings: API key "key", secret "secret" and the map data folder, made if missing.
     */
    public static InitialiseSettings settings() {
        File mapData = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mapdata");
        // The mkdirs result is ignored; it is also false when the folder already exists from an
        // earlier test.
        mapData.mkdirs();
        InitialiseSettings settings = new InitialiseSettings();
        settings.setApiKey("key");
        settings.setSecretApiKey("secret");
        settings.setMapDataPath(mapData.getAbsolutePath());
        return settings;
    }

    /**
     * Initialises the SDK with these settings; returns what onInitialised brought, or null when it
     * was not heard within 10 seconds.
     */
    public static SdkInitialization start(InitialiseSettings settings) throws InterruptedException {
        // Unbounded, so add never throws on the callback thread.
        BlockingQueue<SdkInitialization> results = new LinkedBlockingQueue<>();
        // Registered before initialise so an answer that arrives at once is not lost.
        InitialiseManager.getInstance().addInitialiseStatusListener(results::add);
        InitialiseManager.getInstance().initialise(RuntimeEnvironment.getApplication(), settings);
        return results.poll(10, TimeUnit.SECONDS);
    }

    /**
     * Starts the SDK with the test settings and waits for it to be initialised.
     */
    public static void start() throws InterruptedException {
        SdkInitialization result = start(settings());
        // A null from the 10-second timeout fails here with this message instead of as a
        // NullPointerException.
        assertNotNull("SDK initialised", result);
        assertEquals(SdkInitialization.InitStatus.Successful, result.getInitStatus());
    }

    /**
     * Fails unless the call throws an InitialiseException of this type.
     */
    public static void assertRefused(String type, Runnable call) {
        // Runnable.run declares no checked exceptions, so InitialiseException is unchecked; any
        // other exception from the call escapes and fails the test.
        try {
            call.run();
            // fail throws an AssertionError, which the catch below does not take, so a call that
            // returns normally fails the test.
            fail("expected " + type);
        } catch (InitialiseException e) {
            assertEquals(type, e.getExceptionType());
        }
    }
}
