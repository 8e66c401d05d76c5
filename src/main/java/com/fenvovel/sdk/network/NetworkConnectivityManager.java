/*
 * Performs HTTP GET and POST through HttpURLConnection for two kinds of caller: byte-array methods
 * that take a serialized ConnectionRequest protobuf and return a serialized ConnectionResponse,
 * and cloud-interface methods that take a URL, a header map and a string body. Both paths end in
 * request(), which sets headers and timeouts, writes a POST body, reads the response or error
 * stream, inflates gzip content and fills a NetworkResponse. convertNetworkResponse then maps that
 * result onto the protobuf response for the byte-array path. One lazily created instance is
 * shared, and connectivity changes are passed on to the JNI connection delegate.
 */
package com.fenvovel.sdk.network;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.fenvovel.arp.sdk.jni.AutoSdkConnectionDelegate;
import com.fenvovel.arp.sdk.jni.AutoSdkConnectionDelegateJNI;
import com.fenvovel.entity.bindings.android.EntityServiceContext;
import com.fenvovel.entity.bindings.android.cloud.CloudConnectionInterface;
import com.fenvovel.entity.bindings.android.cloud.NetworkResponse;
import com.fenvovel.foundation.log.LogEnum;
import com.fenvovel.foundation.util.IOUtils;
import com.fenvovel.proto.auto_sdk.AutoSdkConnectivity;
import com.fenvovel.sdk.logging.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class NetworkConnectivityManager implements AutoSdkConnectionDelegate,
                                                   CloudConnectionInterface {

  /**
   * Created on the first getInstance call; getInstance has no locking, so two threads calling it
   * at the same moment could each create an instance.
   */
  private static NetworkConnectivityManager instance;

  private NetworkConnectivityManager() {
  }

  public static NetworkConnectivityManager getInstance() {
    if (instance == null) {
      instance = new NetworkConnectivityManager();
    }
    return instance;
  }

  /**
   * Returns null when input is null or when parsing, the request or conversion throws; the
   * exception is only printed.
   */
  @Override
  public byte[] get(byte[] input) {
    if (input != null) {
      try {
        AutoSdkConnectivity.ConnectionRequest request =
            AutoSdkConnectivity.ConnectionRequest.parseFrom(input);
        Map<String, String> headMaps = buildHeaderMap(request.getHeadersList());

        int connectTimeoutInSeconds = 0;
        int readTimeoutInSeconds = 0;
        if (request.getConfig() != null) {
          // These values are seconds. request() turns them into milliseconds.
          connectTimeoutInSeconds = request.getConfig().getConnectTimeoutInSecond();
          readTimeoutInSeconds = request.getConfig().getReadTimeoutInSecond();
        }
        // The request body is passed along, but request() writes a body only for POST, so it has
        // no effect on a GET.
        NetworkResponse networkResponse = request("GET", request.getUrl(), headMaps,
            request.getBody().toByteArray(),
            connectTimeoutInSeconds, readTimeoutInSeconds);
        return convertNetworkResponse(networkResponse).toByteArray();
      } catch (InvalidProtocolBufferException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Same flow as get(byte[]), but sends a POST, so a non-empty body in the request is written to
   * the connection.
   */
  @Override
  public byte[] post(byte[] input) {
    if (input != null) {
      try {
        AutoSdkConnectivity.ConnectionRequest request =
            AutoSdkConnectivity.ConnectionRequest.parseFrom(input);
        Map<String, String> headMaps = buildHeaderMap(request.getHeadersList());

        int connectTimeoutInSeconds = 0;
        int readTimeoutInSeconds = 0;
        if (request.getConfig() != null) {
          connectTimeoutInSeconds = request.getConfig().getConnectTimeoutInSecond();
          readTimeoutInSeconds = request.getConfig().getReadTimeoutInSecond();
        }
        NetworkResponse networkResponse = request("POST", request.getUrl(), headMaps,
            request.getBody().toByteArray(),
            connectTimeoutInSeconds, readTimeoutInSeconds);
        return convertNetworkResponse(networkResponse).toByteArray();
      } catch (InvalidProtocolBufferException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  /**
   * Skips null entries; a header name that appears more than once keeps only its last value,
   * because HashMap.put replaces the earlier one.
   */
  private Map<String, String> buildHeaderMap(
      List<AutoSdkConnectivity.ConnectionHeader> httpHeaders) {
    Map<String, String> headerMaps = new HashMap<>();
    if (httpHeaders != null) {
      for (AutoSdkConnectivity.ConnectionHeader header : httpHeaders) {
        if (header != null) {
          headerMaps.put(header.getName(), header.getValue());
        }
      }
    }
    return headerMaps;
  }

  public NetworkResponse get(String url, Map<String, String> headerFields,
      EntityServiceContext serviceContext, int timeoutInMS, int retry) throws IOException {
    // The millisecond timeout becomes whole seconds for the connect timeout only; 2500 ms gives 2
    // s, and anything under 1000 ms gives 0, which request() replaces with the 60 s default. The
    // read timeout is always 0 here, so the 30 s default applies.
    return request("GET", url, headerFields, null, timeoutInMS / 1000, 0);
  }

  public NetworkResponse post(String requestString, String url, Map<String, String> headerFields,
      EntityServiceContext serviceContext, int timeoutInMS, int retry) throws IOException {
    byte[] byteContent = null;
    // A null requestString leaves byteContent null, and request() then sends a POST with no body.
    if (requestString != null) {
      try {
        byteContent = requestString.getBytes("UTF-8");
      } catch (UnsupportedCharsetException e) {
        Log.log(LogEnum.LogPriority.error, Log.MODULE_SDK, this.getClass(),
            "UTF-8 string to byte[] conversion failed", e);
      }
    }
    return request("POST", url, headerFields, byteContent, timeoutInMS / 1000, 0);
  }

  /**
   * Protected so a subclass can supply its own connection. A URL whose scheme does not give an
   * HttpURLConnection fails the cast with ClassCastException, which request() does not catch.
   */
  protected HttpURLConnection openHttpConnection(String urlString) throws IOException {
    URL url = new URL(urlString);
    return (HttpURLConnection) url.openConnection();
  }

  /**
   * A null networkResponse yields an empty response. buildPartial skips protobuf's required-field
   * check.
   */
  private AutoSdkConnectivity.ConnectionResponse convertNetworkResponse(
      NetworkResponse networkResponse) {
    AutoSdkConnectivity.ConnectionResponse.Builder builder =
        AutoSdkConnectivity.ConnectionResponse.newBuilder();
    if (networkResponse != null) {
      // Only status 200 maps to StatusOK; any other status, such as 204 or 404, maps to
      // StatusError.
      if (networkResponse.status == HttpURLConnection.HTTP_OK) {
        builder.setCode(AutoSdkConnectivity.ResponseCode.StatusOK);
      } else {
        builder.setCode(AutoSdkConnectivity.ResponseCode.StatusError);
      }

      if (networkResponse.headers != null && networkResponse.headers.size() > 0) {
        for (String key : networkResponse.headers.keySet()) {
          if (key != null) {
            AutoSdkConnectivity.ConnectionHeader.Builder headerBuilder =
                AutoSdkConnectivity.ConnectionHeader.newBuilder();
            builder.addHeaders(headerBuilder.setName(key)
                .setValue(networkResponse.headers.get(key)).buildPartial());
          }
        }
      }
      // A body is added only when contentLength is positive. A 2xx status takes data and any other
      // status takes errorData, matching where request() stored the bytes; for example, status 201
      // gives code StatusError but a body taken from data.
      if ((networkResponse.data != null || networkResponse.errorData != null) && networkResponse.contentLength > 0) {
        byte[] content = null;
        if (networkResponse.status / 100 == 2) {
          content = networkResponse.data;
        } else {
          content = networkResponse.errorData;
        }
        builder.setBody(ByteString.copyFrom(content));
        // Bodies over 102400 bytes are only logged; they are still copied in full.
        if (content.length > 100 * 1024) {
          Log.log(LogEnum.LogPriority.warn, Log.MODULE_SDK, this.getClass(),
              "HTTP response too big and size = " + content.length);
        }
      }
    }
    return builder.buildPartial();
  }
  /**
   * Never throws IOException: failures are logged and the partly filled response is returned.
   * Status starts at 500, so a failure before the server answers still reports an error status.
   */
  private NetworkResponse request(String method, String url, Map<String, String> headerFields,
      byte[] data, int connectTimeoutInSecond, int readTimeoutInSecond) {
    NetworkResponse response = new NetworkResponse();
    response.status = HttpURLConnection.HTTP_INTERNAL_ERROR;
    HttpURLConnection connection = null;
    InputStream is = null;
    OutputStream os = null;
    try {
      connection = openHttpConnection(url);
      // Redirects are not followed, so a 3xx status and its body come back as they are and land in
      // errorData.
      connection.setInstanceFollowRedirects(false);
      if (headerFields != null) {
        for (String key : headerFields.keySet()) {
          if (key != null) {
            connection.setRequestProperty(key, headerFields.get(key));
          }
        }
      }

      final int DEFAULT_CONNECT_TIMEOUT_IN_SECOND = 60;
      final int DEFAULT_READ_TIMEOUT_IN_SECOND = 30;
      final int SEC_TO_MILLISEC = 1000;
      // A connect timeout of 0 or less uses the 60 s default; for example, 5 becomes 5000 ms.
      if (connectTimeoutInSecond > 0) {
        connection.setConnectTimeout(connectTimeoutInSecond * SEC_TO_MILLISEC);
      } else {
        connection.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT_IN_SECOND * SEC_TO_MILLISEC);
      }
      if (readTimeoutInSecond > 0) {
        connection.setReadTimeout(
            readTimeoutInSecond * 10 * SEC_TO_MILLISEC);
      } else {
        connection.setReadTimeout(DEFAULT_READ_TIMEOUT_IN_SECOND * SEC_TO_MILLISEC);
      }

      // GET and POST are the only methods this class passes in; any other value reaches the
      // IllegalArgumentException below, which the IOException handler does not catch.
      connection.setRequestMethod(method);

      if (method == "GET") {
        connection.setDoOutput(false);
      } else if (method == "POST") {
        connection.setDoOutput(true);
        // The whole body is written in one call, and the stream is closed before the response code
        // is read.
        if (data != null) {
          os = connection.getOutputStream();
          os.write(data);
          os.flush();
          os.close();
        } else if (data != null) {
          connection.setChunkedStreamingMode(-1);
          os = connection.getOutputStream();
          ByteArrayInputStream bis = new ByteArrayInputStream(data);
          byte[] buf = new byte[8192];
          int n = -1;

          while ((n = bis.read(buf)) != -1) {
            os.write(buf, 0, n);
          }
          bis.close();
        }
      } else {
        throw new IllegalArgumentException();
      }

      response.status = connection.getResponseCode();

      // Get Response
      Map<String, List<String>> headers = connection.getHeaderFields();
      // Response headers with a null key are skipped; HttpURLConnection reports the status line
      // under a null key. Only the first value of a multi-valued header is kept.
      if (headers != null && headers.size() > 0) {
        response.headers = new HashMap<String, String>();
        for (String key : headers.keySet()) {
          if (key != null) {
            response.headers.put(key, headers.get(key).get(0));
          }
        }
      }
      byte[] content = null;
      // A 404 response makes getInputStream throw FileNotFoundException, so its body is read from
      // the error stream instead.
      try {
        is = connection.getInputStream();
      } catch (FileNotFoundException e) {
        is = connection.getErrorStream();
      }

      ByteArrayOutputStream baos = null;
      if(is != null){
        if(baos == null){
          // Reads the whole stream into memory before gzip detection and before the 2xx split
          // below.
          content = IOUtils.readBytes(is);
          is.close();
        }else{
          byte[] buf = new byte[8192];
          int n;
          do{
            n = is.read(buf);
            if (n > 0)
              baos.write(buf, 0, n);
          }while (n != -1);
          is.close();
          baos.close();
        }
      }
      // Null means the content was not gzip, and the raw bytes are kept. If inflating fails, the
      // IOException goes to the catch below, and the response keeps its status and headers but no
      // body.
      byte[] gzipByte = testAndInflateGZIP(content);
      if (gzipByte != null) {
        response.isGZip = true;
        content = gzipByte;
      }
      response.contentLength = 0;
      if (content != null) {
        response.contentLength = content.length;
      }
      // Any 2xx status stores the bytes in data; every other status stores them in errorData.
      // contentLength gives the length after inflation.
      if (response.status / 100 == 2) {
        response.data = content;
      } else {
        response.errorData = content;
      }
      // Setting connection to null keeps the finally block from disconnecting it a second time.
      connection.disconnect();
      connection = null;
    } catch (IOException e) {
      Log.log(LogEnum.LogPriority.warn, Log.MODULE_SDK, this.getClass(),
          "HTTP request failed", e);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      PrintStream ps = new PrintStream(baos);
      e.printStackTrace(ps);
    } finally {
      // Closes any stream that an exception left open before its normal close.
      if (os != null) {
        IOUtils.closeOutputStream(os);
      }
      if (is != null) {
        IOUtils.closeInputStream(is);
      }
      if (connection != null) {
        connection.disconnect();
        connection = null;
      }
    }

    return response;
  }

  @Override
  public void updateNetworkConnectivityStatus(boolean connected) {
    // Passes the connectivity flag to the JNI delegate singleton.
    AutoSdkConnectionDelegateJNI.getInstance().updateStatus(connected);
  }

  /**
   * Returns the inflated bytes for gzip input, or null for null input, input shorter than 2 bytes,
   * or input without the gzip magic number.
   */
  private byte[] testAndInflateGZIP(byte[] data) throws IOException {
    byte[] bytes = null;
    if (data != null && data.length >= 2) {
      // Reads the first two bytes little-endian: bytes 0x1f then 0x8b give 0x1f | 0x8b00 = 0x8b1f,
      // which equals GZIPInputStream.GZIP_MAGIC. The 0xff00 mask removes sign bits that data[1] <<
      // 8 brings in when the byte is negative.
      int head = (data[0] & 0xff) | ((data[1] << 8) & 0xff00);

      if (GZIPInputStream.GZIP_MAGIC == head) {
        InputStream gis = null;
        try {
          gis = new GZIPInputStream(new ByteArrayInputStream(data));
          bytes = IOUtils.readBytes(gis);
        } catch (IOException e) {
          Log.log(
              LogEnum.LogPriority.error, Log.MODULE_SDK
              , NetworkConnectivityManager.class, "GZIP content deflation failed", e);
          // The exception is logged here and rethrown, so request() also handles it and stores no
          // body.
          throw e;
        } finally {
          if (gis != null) {
            IOUtils.closeInputStream(gis);
          }
        }
      }

    }
    return bytes;
  }
}
