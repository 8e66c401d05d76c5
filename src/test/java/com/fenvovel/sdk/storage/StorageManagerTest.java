/*
 * Gives the app's internal and external files folders fixed free space through ShadowStatFs. It
 * then checks which folder StorageManager.getNeededStoragePath picks for a given size and an
 * internal-or-not flag, and that the application storage directory is the external files folder.
 */
package com.fenvovel.sdk.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.fenvovel.sdk.TestSdk;
import com.fenvovel.sdk.map.InitialiseManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {

    @After
    public void tearDown() {
        InitialiseManager.getInstance().release();
    }

    @Test
    public void neededStoragePathTakesInternalThenExternalByFreeSpace() throws InterruptedException {
        TestSdk.start();
        Context context = RuntimeEnvironment.getApplication();
        File internal = context.getFilesDir();
        File external = context.getExternalFilesDirs(null)[0];
        // 100 and 10 free blocks of 4096 bytes
        ShadowStatFs.registerStats(internal, 1000, 100, 100);
        // Worked numbers: internal has 100 × 4096 = 409600 bytes free, and external has 10 × 4096
        // = 40960.
        ShadowStatFs.registerStats(external, 100, 10, 10);

        // Asking for exactly 409600 bytes inside gets the internal folder; one byte more, at
        // 409601, gives null.
        assertEquals("exactly enough is enough inside", internal, StorageManager.getNeededStoragePath(true, 409600));
        assertEquals(external, StorageManager.getNeededStoragePath(false, 1024));
        // 40960 bytes equals the external free space, yet the internal folder is returned, so the
        // external folder needs strictly more than the size asked for.
        assertEquals("exactly enough is not enough outside", internal, StorageManager.getNeededStoragePath(false, 40960));
        assertNull(StorageManager.getNeededStoragePath(true, 409601));
        // The application storage directory is the absolute path of the external files folder for
        // an empty type.
        assertEquals(context.getExternalFilesDir("").getAbsolutePath(), StorageManager.getApplicationStorageDirectory());
    }
}
