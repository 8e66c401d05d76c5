// Stand-in for the maker's foundation library (not available).
package com.fenvovel.foundation.vo;

public class NetworkContext {
    public void setConnectionType(InternetConnectionType connectionType) {
    }
}
