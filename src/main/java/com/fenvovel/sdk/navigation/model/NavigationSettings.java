package com.fenvovel.sdk.navigation.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fenvovel.arp.sdk.jni.AutoSdkNavigationServiceJNI;
import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.proto.auto_sdk.AutoSdkServiceNavigation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Objects;

/**
 * The settings for navigation.
 * The module provide the information about navigation settings.
 */
public class NavigationSettings implements Parcelable {

    /**
     * Source-only marker for fields and parameters that hold a UNIT_TYPE_ constant. ZoneAlert and
     * VoiceGuidanceType below work the same way for their constants, and none of them adds a
     * runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UnitType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ZoneAlert {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface VoiceGuidanceType {
    }

    /**
     * No sound.
     */
    public static final byte VOICE_GUIDANCE_NONE = 0;

    /**
     * Only maneuver alerts(no turn/proceed to) and camera speed alerts.
     */
    public static final byte VOICE_GUIDANCE_INSTRUCTION = 1;

    /**
     * TTS(only orthography).
     */
    public static final byte VOICE_GUIDANCE_ORTHOGRAPHY = 2;

    /**
     * TTS(only phoneme).
     */
    public static final byte VOICE_GUIDANCE_PHONEME = 3;

    public static final byte UNIT_TYPE_METRIC = 0;
    public static final byte UNIT_TYPE_IMPERIAL = 1;
    public static final byte UNIT_TYPE_IMPERIAL_UK = 2;

    /**
     * Incident zone alerts.
     */
    public static final byte ZONE_ALERT_INCIDENT = 0;

    /**
     * Railway crossing zone alerts.
     */
    public static final byte ZONE_ALERT_RAILWAY_CROSSING = 1;

    /**
     * Speed Camera zone alerts.
     */
    public static final byte ZONE_ALERT_SPEED_CAMERA = 2;

    /**
     * School Zone alerts
     */
    public static final byte ZONE_ALERT_SCHOOL = 3;

    /**
     * The distance unit type.
     */
    @UnitType
    private byte unitType = Constants.NOT_SET_VALUE;
    /**
     * The junction width
     */
    private int junctionWidth = -1;
    /**
     * The junction height
     */
    private int junctionHeight = -1;
    /**
     * The junction arrow color
     */
    private int junctionArrowColor;
    /**
     * The array for enabled zone alerts
     */
    @ZoneAlert
    private byte[] enabledZoneAlerts;

    /**
     * Stores traffic settings from SDK,which is used for the traffic behaviors in navigation.
     */
    private TrafficSettings trafficSettings;

    /**
     * Set log Profile level.
     * By default SDK logs(info log level), you can configure the log level by calling this api.
     */
    private LogEnum.LogPriority logLevel = LogEnum.LogPriority.info;

    /**
     * Whether the navigation simulation mode.
     */
    private boolean isSimulationMode;
    /**
     * The simulation navigation speed.
     */
    private int simulateSpeed = -1;

    /**
     * Stores voice guidance type from SDK.
     */
    @VoiceGuidanceType
    private byte voiceGuidanceType = VOICE_GUIDANCE_NONE;


    /**
     * Stores language from SDK.
     */
    private String language = "";

    public byte getUnitType() {
        return unitType;
    }

    /**
     * Sends a profile update only when the type changes. The field starts at -1, so the first call
     * with any constant always sends one, including UNIT_TYPE_METRIC (0).
     */
    public void setUnitType(@UnitType byte unitType) {
        if (this.unitType != unitType) {
            this.unitType = unitType;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            // The byte is used directly as the proto enum number, so the UNIT_TYPE_ constants must
            // keep matching that enum's numbers.
            builder.setUnit(AutoSdkServiceNavigation.SystemProfileInfo.UnitType.valueOf(unitType));
            // Each update carries only this one field of SystemProfileInfo. The other setters send
            // their own fields in separate calls.
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    public int getJunctionWidth() {
        return junctionWidth;
    }

    /**
     * Values of 0 or below are ignored and leave the stored width as it was. The field starts at
     * -1, so the first positive width always triggers an update.
     */
    public void setJunctionWidth(int junctionWidth) {
        if (junctionWidth > 0 && this.junctionWidth != junctionWidth) {
            this.junctionWidth = junctionWidth;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            builder.setJvWidth(junctionWidth);
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    public int getJunctionHeight() {
        return junctionHeight;
    }

    /**
     * Same rule as setJunctionWidth: only a positive height that differs from the stored one is
     * stored and sent.
     */
    public void setJunctionHeight(int junctionHeight) {
        if (junctionHeight > 0 && this.junctionHeight != junctionHeight) {
            this.junctionHeight = junctionHeight;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            builder.setJvHeight(junctionHeight);
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    public int getJunctionArrowColor() {
        return junctionArrowColor;
    }

    /**
     * Only a color that differs from the stored one is stored and sent, opaque ARGB colors (sign
     * bit set) included. The field starts at 0, so the first other color always sends.
     */
    public void setJunctionArrowColor(int junctionArrowColor) {
        if (this.junctionArrowColor != junctionArrowColor) {
            this.junctionArrowColor = junctionArrowColor;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            builder.setJvArrowColor(junctionArrowColor);
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    public byte[] getEnabledZoneAlerts() {
        return enabledZoneAlerts;
    }

    /**
     * Calling this function could enable multiple zone alerts
     * @param enabledZoneAlerts array for zone alert, supported types:
     * {@link #ZONE_ALERT_INCIDENT}
     * {@link #ZONE_ALERT_RAILWAY_CROSSING}
     * {@link #ZONE_ALERT_SPEED_CAMERA}
     * {@link #ZONE_ALERT_SCHOOL}
     */
    public void setEnabledZoneAlerts(@ZoneAlert byte[] enabledZoneAlerts) {
        // A null array is ignored and keeps the previous alerts; an empty one turns them all off.
        // An array is stored by reference and always sent, even when it equals the current one.
        if (enabledZoneAlerts != null) {
            this.enabledZoneAlerts = enabledZoneAlerts;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            AutoSdkServiceNavigation.ZoneAlertSetting.Builder zoneAlertBuilder = AutoSdkServiceNavigation.ZoneAlertSetting.newBuilder();
            // Unknown values are skipped, and a duplicate just sets the same flag again. Alert
            // types missing from the array stay at the builder's default in the message.
            for (byte alertType : enabledZoneAlerts) {
                if (alertType == ZONE_ALERT_INCIDENT) {
                    zoneAlertBuilder.setZoneAlertIncident(true);
                } else if (alertType == ZONE_ALERT_RAILWAY_CROSSING) {
                    zoneAlertBuilder.setZoneAlertCrossRailway(true);
                } else if (alertType == ZONE_ALERT_SPEED_CAMERA) {
                    zoneAlertBuilder.setZoneAlertSpeedCamera(true);
                } else if (alertType == ZONE_ALERT_SCHOOL) {
                    zoneAlertBuilder.setZoneAlertSchool(true);
                }
            }
            builder.setZoneAlertSetting(zoneAlertBuilder);
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    /**
     * Get the traffic settings
     * @return {@link TrafficSettings}
     */
    public TrafficSettings getTrafficSettings() {
        return trafficSettings;
    }

    /**
     * @param trafficSettings set traffic settings such as TrafficAlert, TrafficReroute, TrafficRerouteIncident
     */
    public void setTrafficSettings(TrafficSettings trafficSettings) {
        // A null argument is ignored. The stored object itself, edited and passed back, is always
        // sent; another object is sent when its alert flag, reroute mode or incident types differ.
        if (trafficSettings != null && (this.trafficSettings == null || this.trafficSettings == trafficSettings
                || (this.trafficSettings.isTrafficAlertEnabled() != trafficSettings.isTrafficAlertEnabled()) || (this.trafficSettings.
                getRerouteMode() != trafficSettings.getRerouteMode())
                || !Objects.equals(this.trafficSettings.getRerouteIncidentTypes(), trafficSettings.getRerouteIncidentTypes()))) {
            this.trafficSettings = trafficSettings;

            AutoSdkServiceNavigation.TrafficSetting.Builder trafficSettingsBuilder = AutoSdkServiceNavigation.TrafficSetting.newBuilder();
            trafficSettingsBuilder.setTrafficAlertMode(trafficSettings.isTrafficAlertEnabled() ?
                    AutoSdkServiceNavigation.TrafficSetting.TrafficAlertMode.ON : AutoSdkServiceNavigation.TrafficSetting.TrafficAlertMode.OFF);

            // getRerouteMode() is used directly as the proto enum number.
            trafficSettingsBuilder.setTrafficRerouteMode(
                    AutoSdkServiceNavigation.TrafficSetting.TrafficRerouteMode.valueOf(trafficSettings.getRerouteMode()));

            // A null incident type list adds no incident types to the message.
            if (trafficSettings.getRerouteIncidentTypes() != null) {
                for (String type : trafficSettings.getRerouteIncidentTypes()) {
                    trafficSettingsBuilder.addRerouteIncidentType(type);
                }
            }

            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            builder.setTrafficSetting(trafficSettingsBuilder);
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    /**
     * Get the log Profile level.
     *
     * @return {@link LogEnum.LogPriority}
     */
    public LogEnum.LogPriority getLogLevel() {
        return logLevel;
    }

    /**
     * Set the log Profile level.
     *
     * @param logLevel logLevel
     */
    public void setLogLevel(LogEnum.LogPriority logLevel) {
        // Compares by value() rather than by identity. A null argument is ignored.
        if (logLevel != null && logLevel.value() != this.logLevel.value()) {
            this.logLevel = logLevel;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            AutoSdkServiceNavigation.SystemProfileInfo.LogLevel targetLevel = null;
            switch (this.logLevel) {
                case debug:
                    targetLevel = AutoSdkServiceNavigation.SystemProfileInfo.LogLevel.LOG_LEVEL_DEBUG;
                    break;
                case info:
                    targetLevel = AutoSdkServiceNavigation.SystemProfileInfo.LogLevel.LOG_LEVEL_INFO;
                    break;
                case warn:
                    targetLevel = AutoSdkServiceNavigation.SystemProfileInfo.LogLevel.LOG_LEVEL_WARN;
                    break;
                case error:
                    targetLevel = AutoSdkServiceNavigation.SystemProfileInfo.LogLevel.LOG_LEVEL_ERROR;
                    break;
                case fatal:
                    targetLevel = AutoSdkServiceNavigation.SystemProfileInfo.LogLevel.LOG_LEVEL_FATAL;
                    break;
            }
            builder.setLogLevel(targetLevel);
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    /**
     * Get the voice guidance type
     *
     * @return {@link NavigationSettings#VOICE_GUIDANCE_NONE}
     * {@link NavigationSettings#VOICE_GUIDANCE_INSTRUCTION}
     * {@link NavigationSettings#VOICE_GUIDANCE_ORTHOGRAPHY}
     * {@link NavigationSettings#VOICE_GUIDANCE_PHONEME}
     */
    @VoiceGuidanceType
    public byte getVoiceGuidanceType() {
        return voiceGuidanceType;
    }

    /**
     * Set the voice guidance type
     *
     * @param voiceGuidanceType voiceGuidanceType
     */
    public void setVoiceGuidanceType(@VoiceGuidanceType byte voiceGuidanceType) {
        // The field starts at VOICE_GUIDANCE_NONE, so setting NONE on a new object sends nothing.
        if (this.voiceGuidanceType != voiceGuidanceType) {
            this.voiceGuidanceType = voiceGuidanceType;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            // The byte is used directly as the proto enum number, so the VOICE_GUIDANCE_ constants
            // must keep matching that enum's numbers.
            builder.setGuidanceType(AutoSdkServiceNavigation.SystemProfileInfo.VoiceGuidanceType.valueOf(voiceGuidanceType));
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    /**
     * Get language.
     *
     * @return language code(BCP 47)
     */
    public String getLanguage() {
        return language;
    }

    /**
     * Set language, the API is used to set the language.
     *
     * @param language BCP 47, such as en-US | en-CA(It is not case-sensitive)
     */
    public void setLanguage(String language) {
        // Compared without case. After "en-US", setting "en-us" is neither stored nor sent, and
        // the earlier casing stays.
        if (!this.language.equalsIgnoreCase(language)) {
            this.language = language;
            //inform auto-sdk jni
            AutoSdkServiceNavigation.SystemProfileInfo.Builder builder = AutoSdkServiceNavigation.SystemProfileInfo.newBuilder();
            builder.setLanguageTag(language);
            AutoSdkNavigationServiceJNI.getInstance().updateSystemProfile(builder.build().toByteArray());
        }
    }

    /**
     * The module provide the information about navigation settings.
     */
    public NavigationSettings() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added to one must be
     * added to the other at the same position.
     */
    private NavigationSettings(Parcel in) {
        unitType = in.readByte();
        junctionWidth = in.readInt();
        junctionHeight = in.readInt();
        junctionArrowColor = in.readInt();
        // Returns null when a null array was written.
        enabledZoneAlerts = in.createByteArray();
        trafficSettings = in.readParcelable(TrafficSettings.class.getClassLoader());
        // If no priority has the value read here, logLevel keeps its default, info.
        int logLevelInt = in.readInt();
        for (LogEnum.LogPriority level : LogEnum.LogPriority.values()) {
            if (level.value() == logLevelInt) {
                logLevel = level;
                break;
            }
        }
        // readBooleanArray needs an array of the written length, which is 1 here.
        boolean[] isSimulationArray = new boolean[1];
        in.readBooleanArray(isSimulationArray);
        isSimulationMode = isSimulationArray[0];
        simulateSpeed = in.readInt();
        voiceGuidanceType = in.readByte();
        language = in.readString();
    }


    public boolean isSimulationMode() {
        return isSimulationMode;
    }

    /**
     * This setter and setSimulateSpeed only store the value. Unlike the setters above, they send
     * no profile update.
     */
    public void setSimulationMode(boolean simulationMode) {
        isSimulationMode = simulationMode;
    }

    public int getSimulateSpeed() {
        return simulateSpeed;
    }

    public void setSimulateSpeed(int simulateSpeed) {
        this.simulateSpeed = simulateSpeed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte(unitType);
        dest.writeInt(junctionWidth);
        dest.writeInt(junctionHeight);
        dest.writeInt(junctionArrowColor);
        dest.writeByteArray(enabledZoneAlerts);
        dest.writeParcelable(trafficSettings, flags);
        // A null level is written as -1, so the reading side still finds an int at this position.
        dest.writeInt(null == logLevel ? -1 : logLevel.value());
        // Parcel.writeBoolean exists only from API level 29. A one-element array works on every
        // level.
        boolean[] isSimulationArray = new boolean[1];
        isSimulationArray[0] = isSimulationMode;
        dest.writeBooleanArray(isSimulationArray);
        dest.writeInt(simulateSpeed);
        dest.writeByte(voiceGuidanceType);
        dest.writeString(language);
    }

    public static final Creator<NavigationSettings> CREATOR = new Creator<NavigationSettings>() {
        @Override
        public NavigationSettings createFromParcel(Parcel in) {
            return new NavigationSettings(in);
        }

        @Override
        public NavigationSettings[] newArray(int size) {
            return new NavigationSettings[size];
        }
    };
}
