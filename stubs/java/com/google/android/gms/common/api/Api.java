// Stand-in for Google Play services (not available here): an API a GoogleApiClient is built for,
// served by one of Android's own system services.
package com.google.android.gms.common.api;

/**
 * Play services builds its Api from a client builder instead.
 */
public final class Api {
    private final String systemServiceName;

    /**
     * @param systemServiceName name of the Android system service (Context.getSystemService) that
     *                          does this API's work
     */
    public Api(String systemServiceName) {
        this.systemServiceName = systemServiceName;
    }

    public String getSystemServiceName() {
        return systemServiceName;
    }
}
