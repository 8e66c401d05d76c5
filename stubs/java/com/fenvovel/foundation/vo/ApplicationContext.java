// Stand-in for the maker's foundation library (not available): the calling application's identity.
package com.fenvovel.foundation.vo;

public class ApplicationContext {
    private String applicationId;
    private String applicationSignature;

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationSignature() {
        return applicationSignature;
    }

    public void setApplicationSignature(String applicationSignature) {
        this.applicationSignature = applicationSignature;
    }
}
