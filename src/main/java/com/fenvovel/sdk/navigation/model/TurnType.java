/*
 * Gives each maneuver turn type a fixed int code from 0 to 25, and maps codes back to constants.
 */
package com.fenvovel.sdk.navigation.model;

/**
 * The turn type of a maneuver.
 */
public enum TurnType {
    Continue(0),
    TurnSlightRight(1),
    TurnRight(2),
    TurnHardRight(3),
    RightUTurn(4),
    LeftUTurn(5),
    TurnHardLeft(6),
    TurnLeft(7),
    TurnSlightLeft(8),
    EnterLeft(9),
    EnterRight(10),
    EnterAhead(11),
    ExitLeft(12),
    ExitRight(13),
    ExitAhead(14),
    MergeLeft(15),
    MergeRight(16),
    MergeAhead(17),
    LocationLeft(18),
    LocationRight(19),
    LocationAhead(20),
    StayLeft(21),
    StayRight(22),
    StayMiddle(23),
    HookTurnRight(24),
    PassTollBotth(25),
    ;

    private int value = -1;

    TurnType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Scans all constants for a matching code; any unmatched code, such as 26 or -1, returns null,
     * so callers must check.
     */
    static public TurnType valueOf(int value) {
        for (TurnType type : TurnType.values()) {
            if (type.value() == value) {
                return type;
            }
        }

        return null;
    }
}
