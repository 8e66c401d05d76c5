// Stand-in for the maker's native navigation engine (not available): the engine's side of the
// network delegate. It keeps the delegate it is given and the connectivity status it is told;
// the stand-in engine itself computes everything locally and sends no requests.
package com.fenvovel.arp.sdk.jni;

public class AutoSdkConnectionDelegateJNI {
    private static final AutoSdkConnectionDelegateJNI INSTANCE = new AutoSdkConnectionDelegateJNI();

    private volatile AutoSdkConnectionDelegate delegate;
    private volatile boolean connected;

    private AutoSdkConnectionDelegateJNI() {
    }

    public static AutoSdkConnectionDelegateJNI getInstance() {
        return INSTANCE;
    }

    public void registerDelegate(AutoSdkConnectionDelegate delegate) {
        this.delegate = delegate;
    }

    public AutoSdkConnectionDelegate getDelegate() {
        return delegate;
    }

    public void updateStatus(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
