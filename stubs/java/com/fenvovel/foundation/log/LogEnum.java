// Stand-in for the maker's foundation library (not available): the logging enums the SDK uses.
package com.fenvovel.foundation.log;

public class LogEnum {

    public enum LogPriority {
        debug(android.util.Log.DEBUG),
        info(android.util.Log.INFO),
        warn(android.util.Log.WARN),
        error(android.util.Log.ERROR),
        fatal(android.util.Log.ASSERT);

        private final int value;

        LogPriority(int value) {
            this.value = value;
        }

        /** The android.util.Log level of this priority. */
        public int value() {
            return value;
        }
    }

    public enum FunctionalDomain {
        unknown
    }

    public enum LogType {
        trace
    }
}
