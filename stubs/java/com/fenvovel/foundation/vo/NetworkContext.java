// Stand-in for the maker's foundation library (not available).
package com.fenvovel.foundation.vo;

public class NetworkContext {
    private InternetConnectionType connectionType;

    public InternetConnectionType getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(InternetConnectionType connectionType) {
        this.connectionType = connectionType;
    }
}
