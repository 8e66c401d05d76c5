/*
 * Checks InitialiseManager's start-up path through TestSdk: a successful start reports its status
 * and version to the caller, a map data path that is not a folder fails without throwing, and each
 * missing setting is refused with its own exception. The singleton is released before every start
 * and after every test, so each start runs the whole initialisation again. The last test watches
 * the config folder across three starts to show that config is copied again only when the stored
 * library version differs from the SDK's.
 */
package com.fenvovel.sdk.map;

import static com.fenvovel.sdk.TestSdk.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.exception.InitialiseException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class InitialiseManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The manager is a process-wide singleton, so a test that leaves it initialised would make the
     * next test's start a no-op.
     */
    @After
    public void tearDown() {
        InitialiseManager.getInstance().release();
    }

    private InitialiseSettings settings(String mapDataPath) {
        InitialiseSettings settings = TestSdk.settings();
        settings.setMapDataPath(mapDataPath);
        return settings;
    }

    private SdkInitialization start(InitialiseSettings settings) throws InterruptedException {
        // Releasing first makes a second or third start in the same test initialise again instead
        // of returning the state of the first one.
        InitialiseManager.getInstance().release();
        return TestSdk.start(settings);
    }

    @Test
    public void initialiseReachesListenersWithSuccessAndVersion() throws InterruptedException {
        SdkInitialization result = start(TestSdk.settings());
        assertEquals(SdkInitialization.InitStatus.Successful, result.getInitStatus());
        assertEquals(InitialiseManager.getInstance().getSdkVersion(), result.getSdkVersion());
        assertTrue(InitialiseManager.getInstance().isSDKInitialized());
        // A successful start also creates the library's writable folder on disk.
        assertTrue(new File(ManagerHelper.getLibraryWritablePath()).isDirectory());
    }

    @Test
    public void mapDataPathThatIsNoFolderFails() throws InterruptedException {
        // The path names a folder that was never created, so start gives a Failed result rather
        // than an exception.
        SdkInitialization result = start(settings(new File(context.getFilesDir(), "missing").getAbsolutePath()));
        assertEquals(SdkInitialization.InitStatus.Failed, result.getInitStatus());
        assertFalse(InitialiseManager.getInstance().isSDKInitialized());
    }

    @Test
    public void missingSettingsThrowTheMatchingException() {
        // Each settings object starts from a non-empty map data path, so only the one cleared
        // field is missing in each case.
        InitialiseSettings noApiKey = settings("data");
        // An empty API key counts as not set, just like a null one.
        noApiKey.setApiKey("");
        InitialiseSettings noSecret = settings("data");
        noSecret.setSecretApiKey(null);
        // A null settings object is refused before any single field is looked at.
        assertThrows(InitialiseException.EXCEPTION_INITIALISE_SETTINGS_NOT_SET, null);
        assertThrows(InitialiseException.EXCEPTION_API_KEY_NOT_SET, noApiKey);
        assertThrows(InitialiseException.EXCEPTION_SECRET_API_KEY_NOT_SET, noSecret);
        assertThrows(InitialiseException.EXCEPTION_MAP_DATA_PATH_NOT_SET, settings(null));
    }

    private void assertThrows(String type, InitialiseSettings settings) {
        assertRefused(type, () -> InitialiseManager.getInstance().initialise(context, settings));
    }

    @Test
    public void configIsCopiedOncePerSdkVersion() throws Exception {
        start(TestSdk.settings());
        File marker = new File(ManagerHelper.getConfigPath(), "marker");
        // The marker only survives if the next start leaves the config folder alone.
        assertTrue(marker.createNewFile());

        start(TestSdk.settings());
        assertTrue("same version copies nothing", marker.exists());

        // Any version other than the SDK's own makes the next start copy the config again, which
        // replaces the folder and removes the marker.
        writeVersion("0.9");
        start(TestSdk.settings());
        assertFalse("another version copies again", marker.exists());
        // After the copy the version file holds the current SDK version again, so a fourth start
        // would copy nothing.
        assertEquals(InitialiseManager.getInstance().getSdkVersion(), ManagerHelper.readVersionFile());
    }

    private void writeVersion(String version) throws IOException {
        // FileWriter truncates the file, so the version file holds only this one property line
        // afterwards.
        try (FileWriter writer = new FileWriter(new File(ManagerHelper.getLibraryVersionPath(), "arpLibVersion.properties"))) {
            writer.write("version=" + version);
        }
    }
}
