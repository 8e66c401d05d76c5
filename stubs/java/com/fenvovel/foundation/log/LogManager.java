// Stand-in for the maker's foundation library (not available): writes each entry to android.util.Log.
package com.fenvovel.foundation.log;

public class LogManager {
    private static final LogManager INSTANCE = new LogManager();

    public static LogManager getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the message, and the throwable's stack trace when given, at the priority's level under
     * the component name as tag.
     */
    public void log(LogEnum.FunctionalDomain domain, LogEnum.LogType type, LogEnum.LogPriority priority,
                    String context, String componentName, String msg, Throwable throwable) {
        String text = throwable == null ? String.valueOf(msg)
                : msg + '\n' + android.util.Log.getStackTraceString(throwable);
        android.util.Log.println(priority.value(), componentName, text);
    }
}
