/*
 * Maps road type codes 0 to 15 to enum constants through value() and a static valueOf(int).
 */
package com.fenvovel.sdk.navigation.model;

/**
 * The type of a road.
 */
public enum RoadType {
    Unknown(0),
    Highway(1),
    Arterial(2),
    Local(3),
    Terminal(4),
    FreeRamp(5),
    ArterialRamp(6),
    Ferry(7),
    LocalRamp(8),
    SmallRamp(9),
    Private(10),
    NonNavigable(11),
    Pedestrian(12),
    Cycleway(13),
    Layout(14),
    Service(15);

    private int value = -1;

    private RoadType(int value) {
        this.value = value;
    }

    /**
     * Codes with no constant return null rather than Unknown, so valueOf(16) gives null while
     * valueOf(0) gives Unknown.
     */
    public static RoadType valueOf(int value) {
        for (RoadType roadType : RoadType.values()) {
            if (roadType.value == value) {
                return roadType;
            }
        }
        return null;
    }

    public int value() {
        return value;
    }
}
