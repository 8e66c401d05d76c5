// Stand-in for the maker's native navigation engine (not available): the callback the engine
// sends its events through, each one a serialized AutoSdkCommon.SdkEventData.
package com.fenvovel.arp.sdk.jni;

public interface AutoSdkNavigationServiceCallback {
    void autoSdkNavigationStatusCallback(byte[] eventData);
}
