// Stand-in for the maker's entity service bindings (not available): the HTTP connection the entity
// service sends its requests through, implemented by the SDK's NetworkConnectivityManager.
package com.fenvovel.entity.bindings.android.cloud;

import com.fenvovel.entity.bindings.android.EntityServiceContext;

import java.io.IOException;
import java.util.Map;

public interface CloudConnectionInterface {
    NetworkResponse get(String url, Map<String, String> headerFields,
                        EntityServiceContext serviceContext, int timeoutInMS, int retry) throws IOException;

    NetworkResponse post(String requestString, String url, Map<String, String> headerFields,
                         EntityServiceContext serviceContext, int timeoutInMS, int retry) throws IOException;
}
