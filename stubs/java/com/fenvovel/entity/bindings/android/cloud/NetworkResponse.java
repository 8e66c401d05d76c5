// Stand-in for the maker's entity service bindings (not available): the answer of an HTTP request.
package com.fenvovel.entity.bindings.android.cloud;

import java.util.Map;

public class NetworkResponse {
    /** HTTP status code. */
    public int status;
    /** Response headers, one value per name. */
    public Map<String, String> headers;
    /** Body of a 2xx answer. */
    public byte[] data;
    /** Body of any other answer. */
    public byte[] errorData;
    /** Length of the body, after inflating a gzip body. */
    public int contentLength;
    /** Whether the body came gzip-compressed. */
    public boolean isGZip;
}
