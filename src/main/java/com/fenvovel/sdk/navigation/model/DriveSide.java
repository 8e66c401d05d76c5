package com.fenvovel.sdk.navigation.model;

public enum DriveSide {
    /**
     * the type of right drive side
     */
    Right(0),

    /**
     * The type of left drive side
     */
    Left(1);

    private int value = -1;

    DriveSide(int value) {
        this.value = value;
    }

    /**
     * the getter of the drive side
     *
     * @param value drive side value
     * @return the drive side enum
     */
    public static DriveSide valueOf(int value) {
        // Linear scan over both constants. Unknown codes return null, including the -1 that Edge
        // writes for a missing drive side.
        for (DriveSide driveSide : DriveSide.values()) {
            if (driveSide.value == value) {
                return driveSide;
            }
        }
        return null;
    }

    /**
     * the getter of the drive side value
     *
     * @return the drive side value
     */
    public int value() {
        return this.value;
    }
}
