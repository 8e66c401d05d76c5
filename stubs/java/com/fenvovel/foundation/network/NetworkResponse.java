// Stand-in for the maker's foundation library (not available): status and body of an HTTP answer.
package com.fenvovel.foundation.network;

public class NetworkResponse {
    public int status;
    public byte[] data;
}
