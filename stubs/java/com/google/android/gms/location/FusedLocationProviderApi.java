// Stand-in for Google Play services' fused location provider (not available here): hands the work
// on to Android's own android.location.LocationManager of the client's context. As in Play
// services, reading or requesting locations needs ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION
// and throws SecurityException without them; requesting or removing updates before the client is
// connected throws IllegalStateException.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {
    /** The Android listener registered for each gms listener, so it can be unregistered. */
    private final Map<LocationListener, android.location.LocationListener> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * @return the newest last known fix (by fix time) of the enabled providers, or null if none has one
     */
    public Location getLastLocation(GoogleApiClient client) {
        checkLocationPermission(client.getContext());
        android.location.LocationManager locationManager = locationManager(client);
        Location newest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * Registers with the GPS provider, using the request's interval and smallest displacement, on
     * the calling thread's looper. Each fix is handed to the listener. Requesting again with the
     * same listener replaces its request.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        checkConnected(client);
        checkLocationPermission(client.getContext());
        android.location.LocationListener registration;
        synchronized (registrations) {
            registration = registrations.get(listener);
            if (registration == null) {
                registration = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }
                };
                registrations.put(listener, registration);
            }
        }
        // Only the GPS provider is used here, and the request's priority and fastest interval are
        // ignored, whereas Play services fuses satellite, Wi-Fi and cell sources according to the
        // request's priority.
        locationManager(client).requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER,
                request.getInterval(), request.getSmallestDisplacement(), registration);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        checkConnected(client);
        android.location.LocationListener registration;
        synchronized (registrations) {
            registration = registrations.remove(listener);
        }
        if (registration != null) {
            locationManager(client).removeUpdates(registration);
        }
    }

    private static android.location.LocationManager locationManager(GoogleApiClient client) {
        return (android.location.LocationManager) client.getContext()
                .getSystemService(Context.LOCATION_SERVICE);
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static void checkLocationPermission(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
    }
}
