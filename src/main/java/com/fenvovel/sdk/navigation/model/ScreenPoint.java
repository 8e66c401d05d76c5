/*
 * Immutable pair of float pixel coordinates; it defines no equals, so comparison is by identity.
 */
package com.fenvovel.sdk.navigation.model;

/**
 * A position on the screen in pixels.
 */
public class ScreenPoint {

    private float x;
    private float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
