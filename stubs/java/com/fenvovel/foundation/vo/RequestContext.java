// Stand-in for the maker's foundation library (not available).
package com.fenvovel.foundation.vo;

public class RequestContext {
    private String requestId;

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setRequestName(String requestName) {
    }

    public void setRequestTimestamp(long requestTimestamp) {
    }
}
