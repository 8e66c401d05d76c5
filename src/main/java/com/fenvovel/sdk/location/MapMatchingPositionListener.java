package com.fenvovel.sdk.location;

/**
 * This interface provides a way to receive callbacks from localisation when a new map matching position is incoming.
 */
public interface MapMatchingPositionListener {

    /**
     * The system calls this method when the map matched position changes.
     *
     * @param mapMatchingPosition new map matched position
     */
    void onMapMatchingPosition(MapMatchingPosition mapMatchingPosition);
}
