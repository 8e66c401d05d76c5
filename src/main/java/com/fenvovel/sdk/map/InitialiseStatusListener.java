package com.fenvovel.sdk.map;

/**
 * Hears the result of starting the SDK, once per {@link InitialiseManager#initialise} call.
 */
public interface InitialiseStatusListener {

    /**
     * Called from a callback thread of the SDK with the status (Successful or Failed) and the
     * versions the engine reported.
     */
    void onInitialised(SdkInitialization sdkInitialization);
}
