// Stand-in for the maker's foundation library (not available): the logging enums the SDK uses.
package com.fenvovel.foundation.log;

public class LogEnum {

    public enum LogPriority {
        debug(android.util.Log.DEBUG),
        info(android.util.Log.INFO),
        warn(android.util.Log.WARN),
        error(android.util.Log.ERROR);

        final int androidLevel;

        LogPriority(int androidLevel) {
            this.androidLevel = androidLevel;
        }
    }

    public enum FunctionalDomain {
        unknown
    }

    public enum LogType {
        trace
    }
}
