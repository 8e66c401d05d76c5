/*
 * Checks that Log.log formats its pattern with the arguments and falls back to the raw pattern
 * when they do not fit. It also checks that the message reaches logcat under a tag built from the
 * module name and the calling class.
 */
package com.fenvovel.sdk.logging;

import static org.junit.Assert.assertEquals;

import com.fenvovel.foundation.log.LogEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogTest {

    @Test
    public void formatsArgumentsAndKeepsRawMessageWhenPatternDoesNotFit() {
        ShadowLog.clear();
        Log.log(LogEnum.LogPriority.warn, Log.MODULE_SDK, LogTest.class, "route %d of %s", 2, "three");
        // %d cannot take a String, so the message is kept unformatted.
        Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, LogTest.class, "speed %d", "fast");
        Log.log(LogEnum.LogPriority.debug, Log.MODULE_SDK, LogTest.class, "100% kept");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MODULE_SDK: " + LogTest.class.getName());
        assertEquals(3, logs.size());
        assertEquals("route 2 of three", logs.get(0).msg);
        // The SDK priority maps to the matching android.util.Log level.
        assertEquals(android.util.Log.WARN, logs.get(0).type);
        assertEquals("speed %d", logs.get(1).msg);
        assertEquals(android.util.Log.ERROR, logs.get(1).type);
        assertEquals("100% kept", logs.get(2).msg);
    }
}
