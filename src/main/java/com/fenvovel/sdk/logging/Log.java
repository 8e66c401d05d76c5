package com.fenvovel.sdk.logging;

import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.foundation.log.LogManager;

/**
 * <p>The class <code>Log</code> is the main class for the logging features of the SDK.</p>
 * <p>It contains functions for logging from SDK, which uses {@link LogManager} internally for logging.</p>
 *
 */
public class Log {

    /**
     * Module id used by SDK classes as the first part of the log component name.
     */
    public static final String MODULE_SDK = "MODULE_SDK";

    /**
     * Logs simple message using the priority, moduleId and class name.
     *
     * @param priority     - the logging priority based on the importance of the message logged.
     * @param moduleId     - the id of the module to be logged to compose the log component name
     * @param loggedClass  - the class that is logged to compose the log component name
     * @param msg  - the message to be logged
     */
    public static void log(LogEnum.LogPriority priority, String moduleId, Class<?> loggedClass, String msg) {
        log(moduleId, loggedClass, msg, null, priority);
    }

    /**
     * Logs simple message using the priority, moduleId and class name.
     *
     * @param priority     - the logging priority based on the importance of the message logged.
     * @param moduleId     - the id of the module to be logged to compose the log component name
     * @param loggedClass  - the class that is logged to compose the log component name
     * @param msg  - the message to be logged
     * @param throwable  - the throwable to be logged, so the message will have more details
     */
    public static void log(LogEnum.LogPriority priority, String moduleId, Class<?> loggedClass, String msg, Throwable throwable) {
        log(moduleId, loggedClass, msg, throwable, priority);
    }

    /**
     * Logs message with arguments using the priority, moduleId and class name.
     *
     * @param priority     - the logging priority based on the importance of the message logged.
     * @param moduleId     - the id of the module to be logged to compose the log component name
     * @param loggedClass  - the class that is logged to compose the log component name
     * @param msg  - the message to be logged with arguments
     * @param msgArgs  - the message arguments
     */
    public static void log(LogEnum.LogPriority priority, String moduleId, Class<?> loggedClass, String msg, Object... msgArgs) {
        // A Throwable given right after msg selects the Throwable overload instead, because that
        // more specific signature wins over plain Object varargs.
        log(moduleId, loggedClass, msg, null, priority, msgArgs);
    }

    /**
     * Logs message with arguments and throwable using the priority, moduleId and class name.
     *
     * @param priority     - the logging priority based on the importance of the message logged.
     * @param moduleId     - the id of the module to be logged to compose the log component name
     * @param loggedClass  - the class that is logged to compose the log component name
     * @param msg  - the message to be logged with arguments
     * @param throwable  - the throwable to be logged, so the message will have more details
     * @param msgArgs  - the message arguments
     */
    public static void log(LogEnum.LogPriority priority, String moduleId, Class<?> loggedClass, String msg, Throwable throwable, Object... msgArgs) {
        log(moduleId, loggedClass, msg, throwable, priority, msgArgs);
    }

    /**
     * Logs message with arguments and throwable using the priority, moduleId and class name.
     *
     * @param moduleId     - the id of the module to be logged to compose the log component name
     * @param loggedClass  - the class that is logged to compose the log component name
     * @param msg  - the message to be logged with arguments
     * @param throwable  - the throwable to be logged, so the message will have more details
     * @param priority     - the logging priority based on the importance of the message logged.
     * @param msgArgs  - the message arguments
     */
    private static void log(String moduleId, Class<?> loggedClass, String msg, Throwable throwable, LogEnum.LogPriority priority, Object... msgArgs) {
        // Arguments are applied only when some are given, so a message logged without arguments
        // keeps any '%' as written. If formatting fails, for example on a pattern and argument
        // mismatch, the stack trace is printed and the unformatted message is still logged.
        try {
            if (null != msg && null != msgArgs && msgArgs.length > 0) {
                msg = String.format(msg, msgArgs);
            }
        } catch (Throwable th) {
            th.printStackTrace(); //ok to be logged only
        }

        // The component name is "<moduleId>: <fully qualified class name>", e.g. "MODULE_SDK:
        // com.fenvovel.sdk.logshed.LogShedGeneralEvent". A null loggedClass throws
        // NullPointerException here, and a null moduleId appears as "null".
        String logComponentName = moduleId + ": " + loggedClass.getName();
        // Every entry goes to the unknown functional domain as a trace type; only the priority
        // varies per call.
        LogManager.getInstance().log(LogEnum.FunctionalDomain.unknown, LogEnum.LogType.trace, priority, null, logComponentName, msg, throwable);
    }
}
