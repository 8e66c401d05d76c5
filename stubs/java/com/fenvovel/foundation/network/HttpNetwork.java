// Stand-in for the maker's foundation library (not available): HTTP over HttpURLConnection.
package com.fenvovel.foundation.network;

import com.fenvovel.foundation.util.IOUtils;
import com.fenvovel.foundation.vo.ServiceContext;

import org.apache.http.HttpEntity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpNetwork {
    private static final int TIMEOUT_MS = 15000;
    private static final HttpNetwork INSTANCE = new HttpNetwork();

    public static HttpNetwork getInstance() {
        return INSTANCE;
    }

    public NetworkResponse get(String url) throws IOException {
        return execute(open(url, "GET"));
    }

    /**
     * Posts the entity with the given headers; the service context goes along as headers naming
     * the application, its signature, the device and the transaction and request ids.
     */
    public NetworkResponse post(String url, Map<String, String> headers, ServiceContext serviceContext,
                                HttpEntity entity) throws IOException {
        HttpURLConnection connection = open(url, "POST");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (serviceContext != null) {
            if (serviceContext.getApplicationContext() != null) {
                setHeader(connection, "X-Application-Id", serviceContext.getApplicationContext().getApplicationId());
                setHeader(connection, "X-Application-Signature",
                        serviceContext.getApplicationContext().getApplicationSignature());
            }
            if (serviceContext.getDeviceContext() != null) {
                setHeader(connection, "X-Device-Uid", serviceContext.getDeviceContext().getDeviceUid());
            }
            if (serviceContext.getTransactionContext() != null) {
                setHeader(connection, "X-Transaction-Id", serviceContext.getTransactionContext().getTransactionId());
            }
            if (serviceContext.getRequestContext() != null) {
                setHeader(connection, "X-Request-Id", serviceContext.getRequestContext().getRequestId());
            }
        }
        connection.setDoOutput(true);
        OutputStream os = connection.getOutputStream();
        try {
            entity.writeTo(os);
        } finally {
            IOUtils.closeOutputStream(os);
        }
        return execute(connection);
    }

    private static void setHeader(HttpURLConnection connection, String name, String value) {
        if (value != null) {
            connection.setRequestProperty(name, value);
        }
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    private static NetworkResponse execute(HttpURLConnection connection) throws IOException {
        try {
            NetworkResponse response = new NetworkResponse();
            response.status = connection.getResponseCode();
            InputStream is = response.status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream() : connection.getInputStream();
            if (is != null) {
                try {
                    response.data = IOUtils.readBytes(is);
                } finally {
                    IOUtils.closeInputStream(is);
                }
            }
            return response;
        } finally {
            connection.disconnect();
        }
    }
}
