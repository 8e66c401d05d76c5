package com.fenvovel.sdk.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.fenvovel.arp.sdk.jni.AutoSdkNavigationServiceJNI;
import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.proto.auto_sdk.AutoSdkGpsData;
import com.fenvovel.sdk.logging.Log;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manager for handling vehicle location updates.
 * All interactions with vehicle location provider (Examples: Fused location provider from Google, Location service from Android), goes through this class.
 * Callback interface, LocationListener, provides a way to get notified for any live updates from such providers. At the same time, one can always ask to
 * get the most recent vehicle location from the actual provider. It may be originated. It may not be. That is up {@link LocationManager} to decide.
 * In a way, client may use this class to retrieve location details at any time.
 * Manager is a singleton obtained by {@link #getInstance()}
 *
 */
public class LocationManager implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        com.google.android.gms.location.LocationListener,
        android.location.LocationListener {

    // The desired interval for location updates. Inexact. Updates may be more or less frequent.
    private static final int LOCATION_REQUEST_INTERVAL = 5000;
    /**
     * 0 puts no lower limit on how often updates may be delivered.
     */
    private static final int LOCATION_REQUEST_FASTEST_INTERVAL = 0;
    private static final int LOCATION_REQUEST_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
    /**
     * 0 means updates are delivered even when the device has not moved.
     */
    private static final float LOCATION_REQUEST_SMALLEST_DISPLACEMENT = 0.0f;

    /**
     * Stops startLocationUpdates from requesting twice, and tells onConnected whether to subscribe
     * once the connection completes.
     */
    private boolean        locationUpdatesRequested = false;
    private LocationRequest locationRequest;
    private Location        lastNetworkLocation;
    private Location        lastGPSLocation;
    private Location lastLocation;
    private GoogleApiClient googleApiClient;
    /**
     * volatile is needed for the double-checked locking in getInstance.
     */
    private static volatile LocationManager instance;

    private CopyOnWriteArraySet<LocationListener> locationListeners;
    /**
     * Data structure to hold references to objects registered for map matching data updates
     */
    private CopyOnWriteArraySet<MapMatchingPositionListener> mapMatchingPositionListeners = new CopyOnWriteArraySet<>();

    /**
     * Object that will contain map matching data. This data will be updated every time map matching data arrives from NSDK
     */
    private volatile MapMatchingPosition matchedPosition;
    /**
     * Indicates if GPS signal is on or off
     */
    private boolean gpsAvailable;

    /**
     * Reference to location request.
     * @return instance of LocationRequest.
     */
    public LocationRequest getLocationRequest() {
        return locationRequest;
    }

    /**
     * Setter for location request object.
     * @param locationRequest location request to be set.
     */
    public void setLocationRequest(LocationRequest locationRequest) {
        this.locationRequest = locationRequest;
    }

    /**
     * Returns the best and most recent location currently available,
     * which may be null in rare cases when a location is not available.
     * @return The best and most recept location.
     */
    public Location getLastLocation(){

        // The fused location is read only while connected. A SecurityException yields null, which
        // falls through to the cached provider fixes. When not connected, any earlier lastLocation
        // is returned as is.
        if(googleApiClient != null && googleApiClient.isConnected()) {
            try {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            } catch (SecurityException se) {
                lastLocation = null;
            }
        }
        /*
         * No location from Google Play services; fall back to the last known provider locations.
         */
        if (lastLocation == null) {
            // The network fix is preferred over the GPS fix in this fallback.
            if(lastNetworkLocation != null) {
                lastLocation = lastNetworkLocation;
            } else if(lastGPSLocation != null) {
                lastLocation = lastGPSLocation;
            }
        }

        return lastLocation;
    }

    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    /**
     * Starts location updates and caches the last known provider locations.
     * @param context context used to reach the location services
     */
    public void startLocationUpdates(Context context) {
        // Only the first call with a non-null context does anything until stopLocationUpdates
        // clears the flag.
        if(locationUpdatesRequested){
            return;
        }
        if(context == null) {
            return;
        }
        android.location.LocationManager locationManager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        if(googleApiClient == null) {
            buildGoogleApiClient(context);
        }
        if(googleApiClient != null) {
            if (locationRequest == null) {
                createLocationRequest();
            }
            // Set before connecting, so onConnected subscribes when the asynchronous connection
            // finishes.
            locationUpdatesRequested = true;
            if(googleApiClient.isConnected()){
                requestLocationUpdates();
            }else {
                googleApiClient.connect();
            }
        }
        Location networkLocation = null;
        if(locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            networkLocation = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        }

        Location gpsLocation = null;
        if(locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            gpsLocation = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
        }
        // When neither enabled provider has a fix, the passive provider's fix is used for both.
        if(networkLocation == null && gpsLocation == null) {
            networkLocation = locationManager.getLastKnownLocation(android.location.LocationManager.PASSIVE_PROVIDER);
            gpsLocation = networkLocation;
        }
        // lastGPSLocation ends up null only if the network fix is null too.
        if(gpsLocation == null){
            gpsLocation = networkLocation;
        }
        lastNetworkLocation = networkLocation;
        lastGPSLocation = gpsLocation;
    }

    public void stopLocationUpdates() {
        // The flag is only set once googleApiClient exists, so the client is non-null here. Before
        // the client connects nothing is subscribed yet, and clearing the flag keeps onConnected
        // from subscribing. The client stays connected, and a later start can subscribe again.
        if (locationUpdatesRequested) {
            locationUpdatesRequested = false;
            if (googleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
            }
        }
    }
    private synchronized void buildGoogleApiClient(Context context){
        if(context == null) {
            return;
        }
        googleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // Connection is asynchronous. The result arrives through onConnected or
        // onConnectionFailed.
        googleApiClient.connect();
    }

    /**
     * location must be non-null. The fix is serialized and sent to the native navigation service,
     * and it also updates the cached and matched positions.
     */
    public void updateLocation(Location location) {
        lastLocation = location;
        AutoSdkGpsData.GpsData.Builder builder = AutoSdkGpsData.GpsData.newBuilder();
        builder.setLatitude(location.getLatitude());
        builder.setLongitude(location.getLongitude());
        builder.setAltitude(location.getAltitude());
        if (location.hasBearing()) {
            float bearingHeading =
                    location.getBearing();
            // A bearing of exactly 0 is treated as no heading. A value of 360 or more is reduced
            // once, e.g. 365.5 becomes 5.5.
            if (bearingHeading != 0.0f) {
                if (bearingHeading >= 360.0f) {
                    bearingHeading -= 360.0f;
                }
                Log.log(LogEnum.LogPriority.info,
                        "LocationManager",
                        LocationManager.class,
                        "heading changed to " + String.valueOf(bearingHeading));
                builder.setHeading(bearingHeading);
            } else {
                // -1 is sent whenever there is no usable bearing.
                builder.setHeading(-1.0d);
            }
        } else {
            builder.setHeading(-1.0d);
        }
        builder.setAccuracy(location.getAccuracy());
        builder.setTimeStamp(location.getTime());
        builder.setSpeed(location.getSpeed());
        AutoSdkGpsData.GpsExtraData.Builder extraData = AutoSdkGpsData.GpsExtraData.newBuilder();
        Bundle extras = location.getExtras();

        // Each key is read with a fixed typed getter. A value stored under a different type yields
        // the getter's default of 0.
        if (extras != null) {
            if (extras.containsKey("timestamp")) {
                // Scaled by 10 before sending, e.g. 1500 becomes 15000.
                long sensorSampleTime = extras.getLong("timestamp") * 10;
                extraData.setDrTimeStamp(sensorSampleTime);
            }
            if (extras.containsKey("speed")) {
                extraData.setDrSpeed(extras.getLong("speed"));
            }
            if (extras.containsKey("deltaHeading")) {
                extraData.setDeltaHeading(extras.getFloat("deltaHeading"));
            }
            if (extras.containsKey("distance")) {
                extraData.setTotalDistanse(extras.getLong("distance"));
            }
            if (extras.containsKey("deltaDistance")) {
                extraData.setDeltaDistanse(extras.getLong("deltaDistance"));
            }
            if (extras.containsKey("sensorCnt")) {
                extraData.setSensorCount(extras.getLong("sensorCnt"));
            }
            if (extras.containsKey("sequenceNr")) {
                extraData.setSequenceNr(extras.getLong("sequenceNr"));
            }
            if (extras.containsKey("headingError")) {
                extraData.setHeadingError(extras.getFloat("headingError"));
            }
            if (extras.containsKey("X_Error")) {
                extraData.setXError(extras.getFloat("X_Error"));
            }
            if (extras.containsKey("Y_Error")) {
                extraData.setYError(extras.getFloat("Y_Error"));
            }
            if (extras.containsKey("turnRate")) {
                extraData.setTurnRate(extras.getFloat("turnRate"));
            }
            if (extras.containsKey("inverseCurve")) {
                extraData.setInverseCurve(extras.getFloat("inverseCurve"));
            }
            if (extras.containsKey("lateralAccel")) {
                extraData.setLateralAccel(extras.getFloat("lateralAccel"));
            }
            if (extras.containsKey("acceleration")) {
                extraData.setAcceleration(extras.getFloat("acceleration"));
            }
            if (extras.containsKey("pitchAngle")) {
                extraData.setPitchAngle(extras.getFloat("pitchAngle"));
            }
            if (extras.containsKey("pitchAngleQual")) {
                extraData.setPitchAngleQual(extras.getLong("pitchAngleQual"));
            }
            if (extras.containsKey("relativeHeight")) {
                extraData.setRelativeHeight(extras.getFloat("relativeHeight"));
            }
        }
        builder.setExtraData(extraData);
        AutoSdkNavigationServiceJNI.getInstance().updateGps(builder.build().toByteArray());
        // The matched position has to be updated with the location coming from NSDK (from device or provided by client)
        if (matchedPosition == null) {
            matchedPosition = new MapMatchingPosition();
        }
        matchedPosition.setVehicleLocation(location);
    }

    /**
     * Used by clients to add listeners for map matching data
     * @param mapMatchingPositionListener Object related to listener
     */
    public void addMapMatchingPositionListener(MapMatchingPositionListener mapMatchingPositionListener) {
        mapMatchingPositionListeners.add(mapMatchingPositionListener);
    }

    /**
     * Used by clients to remove listeners for map matching data
     * @param mapMatchingPositionListener Listener to be removed
     */
    public void removeMapMatchingPositionListener(MapMatchingPositionListener mapMatchingPositionListener) {
        // Removes the stored instance that equals the argument. Nothing happens if none matches.
        MapMatchingPositionListener currentListenerInstance = getCurrentSetElement(mapMatchingPositionListeners, mapMatchingPositionListener);
        if (currentListenerInstance != null) {
            mapMatchingPositionListeners.remove(currentListenerInstance);
        }
    }

    /**
     * Get reference to all active map matching listeners
     * @return structure containing all active map matching listeners
     */
    public CopyOnWriteArraySet<MapMatchingPositionListener> getMapMatchingPositionListeners() {
        // Returns the live set, so changes made by the caller affect later notifications.
        return mapMatchingPositionListeners;
    }

    /**
     * Get matched position object
     * @return object containing map matching data
     */
    public MapMatchingPosition getMatchedPosition() {
        return matchedPosition;
    }

    /**
     * Set the matched position
     * @param matchedPosition Cloned map matching data arrived from NSDK
     */
    public void setMatchedPosition(MapMatchingPosition matchedPosition) {
        this.matchedPosition = matchedPosition;
    }

    /**
     * Gets a particular element of a certain type from a Set
     * @param setObject Set containing elements
     * @param element Element used to identify the searched one
     * @param <T> Generic type of element
     * @return The searched element
     */
    private <T> T getCurrentSetElement(CopyOnWriteArraySet<T> setObject, T element) {
        // Returns the set's own element equal to the argument, or null if none matches.
        for (T currentElement : setObject) {
            if (currentElement.equals(element)) {
                return currentElement;
            }
        }
        return null;
    }

    @Override
    public void onConnected(@Nullable Bundle connectionHint) {
        // Seeds listeners with the current location, then subscribes if updates were requested
        // before the connection completed.
        lastLocation = getLastLocation();
        if(lastLocation != null) {
            notifyLocationListeners(lastLocation);
        }
        if(locationUpdatesRequested){
            requestLocationUpdates();
        }
   }

    private void requestLocationUpdates() {
        try {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    googleApiClient, locationRequest, this);
        }catch(SecurityException se){
            // Without the location permission nothing is subscribed, so a later start tries again.
            locationUpdatesRequested = false;
            Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, getClass(), "requestLocationUpdates", se);
        }
    }

    private void notifyLocationListeners(Location location) {
        // Null entries are skipped. The set iterates over a snapshot, so listeners may add or
        // remove themselves during the callback.
        if(locationListeners != null && !locationListeners.isEmpty()) {
            for (LocationListener locationListener : locationListeners) {
                if(locationListener != null) {
                    locationListener.onNewLocationReceived(location);
                }
            }
        }
    }
    @Override
    public void onConnectionSuspended(int cause) {
        if(locationListeners != null && !locationListeners.isEmpty()) {
            for (LocationListener locationListener : locationListeners) {
                if(locationListener != null) {
                    locationListener.onConnectionSuspended(cause);
                }
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        if(locationListeners != null && !locationListeners.isEmpty()) {
            for (LocationListener locationListener : locationListeners) {
                if(locationListener != null) {
                    locationListener.onConnectionFailed(connectionResult);
                }
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        if(location != null) {
            // Runs before the listeners are notified, so lastLocation and matchedPosition already
            // hold this fix when they hear of it.
            updateLocation(location);
            notifyLocationListeners(location);
        }

    }

    /**
     * Provider status callbacks from android.location.LocationListener are forwarded unchanged.
     */
    public void onStatusChanged(String provider, int status, Bundle extras) {
        if(locationListeners != null && !locationListeners.isEmpty()) {
            for (LocationListener locationListener : locationListeners) {
                if(locationListener != null) {
                    locationListener.onStatusChanged(provider, status, extras);
                }
            }
        }
    }

    public void onProviderDisabled(String provider) {
        if(locationListeners != null && !locationListeners.isEmpty()) {
            for (LocationListener locationListener : locationListeners) {
                if(locationListener != null) {
                    locationListener.onProviderDisabled(provider);
                }
            }
        }
    }

    public void onProviderEnabled(String provider) {
        if(locationListeners != null && !locationListeners.isEmpty()) {
            for (LocationListener locationListener : locationListeners) {
                if(locationListener != null) {
                    locationListener.onProviderEnabled(provider);
                }
            }
        }
    }

    public CopyOnWriteArraySet<LocationListener> getLocationListeners() {
        return locationListeners;
    }

    /**
     * Replaces the whole set. With null, notifications are skipped but addLocationListener and
     * removeLocationListner throw.
     */
    public void setLocationListeners(CopyOnWriteArraySet<LocationListener> locationListeners) {
        this.locationListeners = locationListeners;
    }

    public void addLocationListener(LocationListener currentListener) {
        locationListeners.add(currentListener);
    }
    public void removeLocationListner(LocationListener currentListener){
        locationListeners.remove(currentListener);
    }

    private void createLocationRequest(){
        locationRequest = new LocationRequest();
        locationRequest.setInterval(LOCATION_REQUEST_INTERVAL);
        locationRequest.setFastestInterval(LOCATION_REQUEST_FASTEST_INTERVAL);
        locationRequest.setSmallestDisplacement(LOCATION_REQUEST_SMALLEST_DISPLACEMENT);
        locationRequest.setPriority(LOCATION_REQUEST_PRIORITY);
    }

    public static LocationManager getInstance() {
        // Double-checked locking creates one instance even when called from several threads.
        if(instance == null){
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }
    private LocationManager(){
        locationListeners = new CopyOnWriteArraySet<>();
    }

    public boolean isGpsAvailable() {
        return gpsAvailable;
    }

    /**
     * Set only from outside, never derived from location updates in this class.
     */
    public void setGpsAvailable(boolean gpsAvailable) {
        this.gpsAvailable = gpsAvailable;
    }
}
