// Stand-in for Google Play services (not available here): the outcome of a failed connection.
package com.google.android.gms.common;

public final class ConnectionResult {
    /** The service the client asked for is missing on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
