/*
 * Maps numeric raw road sub-type codes to enum constants through value() and a static
 * valueOf(int).
 */
package com.fenvovel.sdk.navigation.model;

/**
 * The raw sub type of a road.
 */
public enum RawRoadSubType {
    RawSubTypeTrafficCircle(0),
    RawSubTypeMainRoadNoSep(1),
    RawSubTypeMainRoadSep(2),
    RawSubTypeConnectionRoad(3),
    RawSubTypeJunction(4),
    RawSubTypeRamp(5),
    RawSubTypeServiceRoad(6),
    RawSubTypeSaServiceRoadLink(7),
    /**
     * No constant has code 8, so valueOf(8) returns null.
     */
    RawSubTypeOverBridge(9),
    RawSubTypeUnderpass(10),
    RawSubTypeTunnel(11),
    RawSubTypeBridge(12);

    private int value = -1;

    RawRoadSubType(int value) {
        this.value = value;
    }

    /**
     * Scans values() linearly and returns null for any code without a constant, such as 8 or -1.
     * This overloads the enum's built-in valueOf(String).
     */
    public static RawRoadSubType valueOf(int value) {
        for (RawRoadSubType rawRoadSubType : RawRoadSubType.values()) {
            if (rawRoadSubType.value == value) {
                return rawRoadSubType;
            }
        }
        return null;
    }

    public int value() {
        return value;
    }
}
