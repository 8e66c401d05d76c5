// Stand-in for the maker's native navigation engine (not available): the HTTP delegate the
// engine sends its requests through (serialized AutoSdkConnectivity.ConnectionRequest in,
// ConnectionResponse out), and the connectivity status it is told of.
package com.fenvovel.arp.sdk.jni;

public interface AutoSdkConnectionDelegate {
    byte[] get(byte[] input);

    byte[] post(byte[] input);

    void updateNetworkConnectivityStatus(boolean connected);
}
