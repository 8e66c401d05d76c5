/*
 * Keeps one process-wide set of context attributes for LogShed events, stored in the inherited
 * attribute map so that toJsonPacket emits them as one flat JSON object. The private constructor
 * fills values meant to stay fixed for the session: OS version, carrier, device make and model, a
 * random log id, map version, device UUID, app version, map source, MAC address and API key.
 * updateMutableContextAttributes refreshes time, time zone, position, connection type and GPS
 * state, and is meant to run just before an event is reported. Each setter goes through
 * addEventAttribute, so setting a key again overwrites its earlier value.
 */
package com.fenvovel.sdk.logshed;

import android.os.Build;

import com.fenvovel.foundation.vo.InternetConnectionType;
import com.fenvovel.sdk.location.LocationManager;
import com.fenvovel.sdk.map.InitialiseManager;

import java.util.UUID;

/**
 * LogShed log context concrete implementation.
 *
 */
class LogShedContext extends LogShedGeneralEvent {

    private static final String KEY_ANDROID_DEVICE_UUID = "ad_id";
    private static final String KEY_VISITOR_ID = "visitor_id";
    private static final String KEY_APPLICATION_VERSION = "app_version";
    private static final String KEY_MAP_SOURCE = "map_source";
    private static final String KEY_DEVICE_MAC_ADDRESS_ID = "device_id";
    private static final String KEY_DEVICE_MAC_ADDRESS_CAR_ID = "car_id";
    private static final String KEY_CURRENT_LAT = "current_lat";
    private static final String KEY_CURRENT_LON = "current_lon";
    private static final String KEY_GPS_STATE = "gps_state";
    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_LOG_ID = "log_id";
    private static final String KEY_DEVICE_MODEL = "device_model";
    private static final String KEY_DEVICE_MAKE = "device_make";
    private static final String KEY_CARRIER = "carrier";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_REG_VID = "reg_vid";
    private static final String KEY_TIME_ZONE = "time_zone";
    private static final String KEY_UTC_TIMESTAMP = "utc_timestamp";
    private static final String KEY_MANUFACTURER_ID = "manufacturer_id";
    private static final String KEY_CONNECTION_TYPE = "connection_type";
    private static final String KEY_MAP_VERSION = "map_version";

    // hard coded context values
    private static final String APPLICATION_VERSION = "1.0";
    private static final String MAP_SOURCE = "HERE";

    /**
     * volatile so that the unlocked null check in getInstance cannot see a partly constructed
     * instance.
     */
    private static volatile LogShedContext instance;

    private LogShedContext() {
        super();
        // Runs once per instance, so these values are captured on the first getInstance call and
        // are not refreshed afterwards; InitialiseManager settings must exist by then.
        initializeImmutableContextAttributes();
    }

    public static LogShedContext getInstance() {
        if (instance == null) {
            synchronized (LogShedContext.class) {
                if (instance == null) {
                    instance = new LogShedContext();
                }
            }
        }
        return instance;
    }

    /**
     * This method initializes context attributes which are not supposed to change during a single session.
     */
    private void initializeImmutableContextAttributes() {
        //fill in the context with the attributes which are immutable in the context of a same session
        addEventAttribute(KEY_OS_VERSION, Build.VERSION.RELEASE);
        addEventAttribute(KEY_CARRIER, LogShedUtils.getNetworkOperatorName());
        addEventAttribute(KEY_DEVICE_MAKE, Build.MANUFACTURER);
        addEventAttribute(KEY_DEVICE_MODEL, Build.MODEL);
        // device_make and manufacturer_id both receive Build.MANUFACTURER.
        addEventAttribute(KEY_MANUFACTURER_ID, Build.MANUFACTURER);
        // Generated once, so every event built from this instance carries the same log_id.
        addEventAttribute(KEY_LOG_ID, UUID.randomUUID().toString());
        addEventAttribute(KEY_MAP_VERSION, LogShedEventsConstants.MAPS_VERSION);

        setAndroidDeviceUUID(LogShedUtils.getAndroidDeviceUUID());
        setApplicationVersion(APPLICATION_VERSION);
        setMapSource(MAP_SOURCE);
        setDeviceMacAddress(LogShedUtils.getMacAddress());
        setApplicationId(InitialiseManager.getInstance().getInitialiseSettings().getApiKey());
    }

    /**
     * This method fills in various fields with data which might change just before a new event is reported.
     */
    public void updateMutableContextAttributes() {
        //fill in the context with data which can change during the execution
        addEventAttribute(KEY_UTC_TIMESTAMP, System.currentTimeMillis());
        // The timestamp set just above is epoch milliseconds and so does not depend on the device
        // zone; the zone string is sent beside it.
        addEventAttribute(KEY_TIME_ZONE, LogShedUtils.getTimeZone());

        // Uses the vehicle location of the latest matched position. When the position or its
        // vehicle location is null, both coordinates become 0.0, so 0,0 in a packet means no
        // position was available, not a real point.
        if (LocationManager.getInstance().getMatchedPosition() != null
                && LocationManager.getInstance().getMatchedPosition().getVehicleLocation() != null) {
            setCurrentLatitude(LocationManager.getInstance().getMatchedPosition().getVehicleLocation().getLatitude());
            setCurrentLongitude(LocationManager.getInstance().getMatchedPosition().getVehicleLocation().getLongitude());
        } else {
            setCurrentLatitude(0.0);
            setCurrentLongitude(0.0);
        }

        // Same order as LogShedApplicationContext: Wi-Fi wins over cellular, and Offline is used
        // only when no network is connected. A connected network that is neither gives an empty
        // string, so after this call the key always holds a string.
        if (LogShedUtils.isWiFiConnected()) {
            setConnectionType(InternetConnectionType.Wifi.name());
        } else if (LogShedUtils.isMobileConnected()) {
            setConnectionType(InternetConnectionType.Cellular.name());
        } else if (!LogShedUtils.isNetworkConnected()) {
            setConnectionType(InternetConnectionType.Offline.name());
        } else {
            setConnectionType("");
        }

        // Stored as the Enabled or Disabled constant strings rather than a boolean.
        if (LogShedUtils.isGPSEnabled()) {
            setGpsState(LogShedEventsConstants.ENABLED);
        } else {
            setGpsState(LogShedEventsConstants.DISABLED);
        }
    }

    /**
     * The same id is written under both ad_id and visitor_id.
     */
    public void setAndroidDeviceUUID(String adId) {
        addEventAttribute(KEY_ANDROID_DEVICE_UUID, adId);
        addEventAttribute(KEY_VISITOR_ID, adId);
    }

    public void setApplicationVersion(String appVersion) {
        addEventAttribute(KEY_APPLICATION_VERSION, appVersion);
    }

    public void setMapSource(String mapSource) {
        addEventAttribute(KEY_MAP_SOURCE, mapSource);
    }

    /**
     * The same MAC address is written under both car_id and device_id.
     */
    public void setDeviceMacAddress(String macAddress) {
        addEventAttribute(KEY_DEVICE_MAC_ADDRESS_CAR_ID, macAddress);
        addEventAttribute(KEY_DEVICE_MAC_ADDRESS_ID, macAddress);
    }

    public void setCurrentLatitude(double latitude) {
        addEventAttribute(KEY_CURRENT_LAT, latitude);
    }

    public void setCurrentLongitude(double longitude) {
        addEventAttribute(KEY_CURRENT_LON, longitude);
    }

    public void setGpsState(String gpsState) {
        addEventAttribute(KEY_GPS_STATE, gpsState);
    }

    public void setApplicationId(String applicationId) {
        addEventAttribute(KEY_APP_ID, applicationId);
    }

    /**
     * Neither the constructor nor updateMutableContextAttributes sets reg_vid, so it is absent
     * from packets until a caller sets it.
     */
    public void setUserID(String userID) {
        addEventAttribute(KEY_REG_VID, userID);
    }

    public void setConnectionType(String connectionType) {
        addEventAttribute(KEY_CONNECTION_TYPE, connectionType);
    }

}
