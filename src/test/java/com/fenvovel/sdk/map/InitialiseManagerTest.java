package com.fenvovel.sdk.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.fenvovel.sdk.exception.InitialiseException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InitialiseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<SdkInitialization> results = new ArrayBlockingQueue<>(4);

    @After
    public void tearDown() {
        InitialiseManager.getInstance().release();
    }

    private InitialiseSettings settings(String mapDataPath) {
        InitialiseSettings settings = new InitialiseSettings();
        settings.setApiKey("key");
        settings.setSecretApiKey("secret");
        settings.setMapDataPath(mapDataPath);
        return settings;
    }

    private String mapDataFolder() {
        File folder = new File(context.getFilesDir(), "mapdata");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    private SdkInitialization start(InitialiseSettings settings) throws InterruptedException {
        InitialiseManager.getInstance().release();
        InitialiseManager.getInstance().addInitialiseStatusListener(results::add);
        InitialiseManager.getInstance().initialise(context, settings);
        return results.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void initialiseReachesListenersWithSuccessAndVersion() throws InterruptedException {
        SdkInitialization result = start(settings(mapDataFolder()));
        assertEquals(SdkInitialization.InitStatus.Successful, result.getInitStatus());
        assertEquals(InitialiseManager.getInstance().getSdkVersion(), result.getSdkVersion());
        assertTrue(InitialiseManager.getInstance().isSDKInitialized());
    }

    @Test
    public void mapDataPathThatIsNoFolderFails() throws InterruptedException {
        SdkInitialization result = start(settings(new File(context.getFilesDir(), "missing").getAbsolutePath()));
        assertEquals(SdkInitialization.InitStatus.Failed, result.getInitStatus());
        assertFalse(InitialiseManager.getInstance().isSDKInitialized());
    }

    @Test
    public void missingSettingsThrowTheMatchingException() {
        InitialiseSettings noApiKey = settings("data");
        noApiKey.setApiKey("");
        InitialiseSettings noSecret = settings("data");
        noSecret.setSecretApiKey(null);
        assertThrows(InitialiseException.EXCEPTION_INITIALISE_SETTINGS_NOT_SET, null);
        assertThrows(InitialiseException.EXCEPTION_API_KEY_NOT_SET, noApiKey);
        assertThrows(InitialiseException.EXCEPTION_SECRET_API_KEY_NOT_SET, noSecret);
        assertThrows(InitialiseException.EXCEPTION_MAP_DATA_PATH_NOT_SET, settings(null));
    }

    private void assertThrows(String type, InitialiseSettings settings) {
        try {
            InitialiseManager.getInstance().initialise(context, settings);
            fail("expected " + type);
        } catch (InitialiseException e) {
            assertEquals(type, e.getExceptionType());
        }
    }

    @Test
    public void configIsCopiedOncePerSdkVersion() throws Exception {
        start(settings(mapDataFolder()));
        File marker = new File(ManagerHelper.getConfigPath(), "marker");
        assertTrue(marker.createNewFile());

        start(settings(mapDataFolder()));
        assertTrue("same version copies nothing", marker.exists());

        writeVersion("0.9");
        start(settings(mapDataFolder()));
        assertFalse("another version copies again", marker.exists());
        assertEquals(InitialiseManager.getInstance().getSdkVersion(), ManagerHelper.readVersionFile());
    }

    private void writeVersion(String version) throws IOException {
        try (FileWriter writer = new FileWriter(new File(ManagerHelper.getLibraryVersionPath(), "arpLibVersion.properties"))) {
            writer.write("version=" + version);
        }
    }
}
