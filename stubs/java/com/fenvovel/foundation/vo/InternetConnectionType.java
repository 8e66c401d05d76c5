// Stand-in for the maker's foundation library (not available).
package com.fenvovel.foundation.vo;

public enum InternetConnectionType {
    Wifi, Cellular, Offline
}
