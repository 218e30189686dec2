/*
 * Sends one HTTP request and returns its success flag with the UTF-8 body as an HttpResponse.
 * execute turns the URL into its final form through ApiEndpoints and then loops. Each pass opens a
 * connection with the device's timeout and writes any body. A 3xx with a Location header sends it
 * round again with a new target, up to MAX_REDIRECTS times. read and copy drain whichever stream
 * the status selects. The other static helpers classify status codes and check or encode URLs. Any
 * IOException is logged and rethrown as a TrackingException.
 */
package sdk.core.ads.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import app.net.exception.TrackingException;
import app.net.log.Logger;
import app.net.model.DeviceInfo;
import app.net.util.ApiEndpoints;
import app.net.task.HttpMethod;
import app.net.task.HttpResponse;

/**
 * Plain HttpURLConnection requests with the SDK's timeout; the default API prefix is swapped
 * for the custom base (ApiEndpoints.resolve) and redirects are followed by hand.
 */
public class HttpClient {

    /**
     * Redirects are counted from 0, so five hops are followed; a sixth 3xx is not followed and
     * comes back as a failed response.
     */
    public static final int MAX_REDIRECTS = 5;

    /**
     * GET with an empty body; the body is never written for GET anyway.
     */
    public static HttpResponse execute(String url, Context context) throws TrackingException {
        return execute(url, context, HttpMethod.GET, "");
    }

    public static HttpResponse execute(String url, Context context, HttpMethod method, String body) throws TrackingException {
        // One value serves as both the connect and the read timeout, in milliseconds, for every
        // hop of the redirect chain.
        int timeout = DeviceInfo.getInstance(context).getTimeoutMs();
        url = ApiEndpoints.resolve(url);
        HttpURLConnection conn = null;
        try {
            for (int redirects = 0; ; redirects++) {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                // Automatic redirects are off so the loop can count hops and change the method per
                // status code.
                conn.setInstanceFollowRedirects(false);
                conn.setRequestMethod(method.getValue());
                if (method != HttpMethod.GET && body != null) {
                    conn.setDoOutput(true);
                    // Picks the Content-Type from the first character: a body beginning with { or
                    // [ is sent as JSON, anything else as a form body.
                    boolean json = body.startsWith("{") || body.startsWith("[");
                    conn.setRequestProperty("Content-Type", (json ? "application/json" : "application/x-www-form-urlencoded") + "; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                }
                // getResponseCode sends the request and waits for the status, so the body must
                // already be written and closed by this point.
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                if (isRedirect(code) && location != null && redirects < MAX_REDIRECTS) {
                    // Resolves Location against the current URL, so a relative value such as /next
                    // keeps the current scheme and host.
                    url = new URL(new URL(url), location).toString();
                    // The old connection is closed before the next pass reassigns conn; the
                    // finally block only sees the last one.
                    conn.disconnect();
                    // 303 (and 301/302 for a POST, as browsers do) continue as GET
                    if (code != 307 && code != 308) {
                        method = HttpMethod.GET;
                        body = "";
                    }
                    continue;
                }
                // Non-2xx responses, including a 3xx past the redirect limit, are read from the
                // error stream, which may be null; read turns null into an empty body.
                InputStream in = isSuccess(code) ? conn.getInputStream() : conn.getErrorStream();
                return new HttpResponse(isSuccess(code), read(in));
            }
        } catch (IOException e) {
            Logger.debug("request to " + url + " failed: " + e);
            throw new TrackingException("request failed: " + e.getMessage());
        } finally {
            // Runs after the body has been fully read into a String, so the returned HttpResponse
            // no longer depends on the connection.
            if (conn != null)
                conn.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        // A null stream gives an empty string rather than an exception.
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        // Bytes are collected first and decoded once, so a multi-byte UTF-8 character split across
        // buffer reads is still decoded correctly.
        return out.toString("UTF-8");
    }

    /**
     * Copies the stream and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream; each pass writes just the n bytes filled,
            // which can be fewer than 8192.
            while ((n = in.read(buffer)) != -1)
                out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
    }

    public static boolean isSuccess(int code) {
        // Only the 2xx range counts: 204 is success, 199 and 300 are not.
        return code >= 200 && code < 300;
    }

    public static boolean isRedirect(int code) {
        // Only these five statuses are followed; 304 Not Modified and other 3xx codes are treated
        // as plain responses.
        return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
    }

    /**
     * URL-encodes a value as UTF-8; null gives "".
     */
    public static String encode(String value) {
        if (value == null)
            return "";
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // If encoding throws, the raw value is returned unencoded.
            return value;
        }
    }

    public static boolean isHttpUrl(String url) {
        return url != null && (url.trim().toLowerCase().startsWith("http://") || url.trim().toLowerCase().startsWith("https://"));
    }

    public static boolean isValidUrl(String url) {
        if (!isHttpUrl(url))
            return false;
        try {
            // Beyond the scheme check, the string must also parse as a java.net.URL.
            new URL(url.trim());
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
