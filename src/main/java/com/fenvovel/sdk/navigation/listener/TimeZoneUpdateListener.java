package com.fenvovel.sdk.navigation.listener;

import com.fenvovel.sdk.navigation.model.TimeZoneInfo;

/**
 * Receives timezone updates carrying both origin and destination timezone information.
 */
public interface TimeZoneUpdateListener {

    /**
     * onTimeZoneUpdated uses to notify the update of timezone
     *
     * @param timezoneInfo origin timezone information and destination timezone information
     */
    void onTimeZoneUpdated(TimeZoneInfo timezoneInfo);
}
