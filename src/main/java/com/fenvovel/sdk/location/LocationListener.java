/*
 * Callback interface that delivers new locations, connection failures and suspensions, and
 * provider status changes to clients.
 */
package com.fenvovel.sdk.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public interface LocationListener {
    void onConnectionFailed( ConnectionResult connectionResult);

    void onConnectionSuspended(int cause);

    void onNewLocationReceived(Location location);
    
    void onStatusChanged(String provider, int status, Bundle extras);

    void onProviderDisabled(String provider);

    void onProviderEnabled(String provider);
}
