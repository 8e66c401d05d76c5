/*
 * Maps raw road category codes 0 to 15 to enum constants through value() and a static
 * valueOf(int).
 */
package com.fenvovel.sdk.navigation.model;

/**
 * The raw category of a road.
 */
public enum RawRoadType {
    RawHighway(0),
    RawUrbanHighway(1),
    RawNationalRoad(2),
    RawMainDistrictRoad(3),
    RawLocalRoad(4),
    RawFrontage(5),
    RawLowSpeedRoad(6),
    RawPrivateRoad(7),
    RawWalkway(8),
    RawNonNavigable(9),
    RawShipFerry(10),
    RawTrainFerry(11),
    RawPublicVehicle(12),
    RawCarpoolLane(13),
    RawLayout(14),
    RawReservedRoad(15);

    /**
     * The -1 initializer never survives, because the constructor always assigns the given code.
     */
    private int value = -1;

    RawRoadType(int value) {
        this.value = value;
    }

    /**
     * A linear scan over values(); any code outside 0 to 15 returns null.
     */
    public static RawRoadType valueOf(int value) {
        for (RawRoadType rawRoadType : RawRoadType.values()) {
            if (rawRoadType.value == value) {
                return rawRoadType;
            }
        }
        return null;
    }

    public int value() {
        return value;
    }
}
