// Stand-in for the maker's foundation library (not available).
package com.fenvovel.foundation.vo;

public class DeviceContext {
    private String deviceUid;

    public String getDeviceUid() {
        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {
        this.deviceUid = deviceUid;
    }
}
