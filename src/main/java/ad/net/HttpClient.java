/*
 * Wraps HttpURLConnection for GET and JSON POST requests, with 15-second connect and read
 * timeouts. Each request opens a connection and reads the status code. get then hands back the raw
 * body stream, while getString and post drain it into a UTF-8 string. I/O failures are logged and
 * turned into a response with status 0, a null body and length 0, so callers check the status
 * instead of catching exceptions.
 */
package ad.net;

import ad.log.Logger;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * plain HttpURLConnection requests; a request that fails to connect answers status 0
 */
public class HttpClient {
    /**
     * Set separately as the connect timeout and the timeout for each blocking read, so a slow body
     * can take longer than 15 s in total.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * the body is left open for the caller to read
     */
    public static HttpResponse<InputStream> get(String url) {
        try {
            return respond(open(url));
        } catch (IOException e) {
            Logger.log(Log.ERROR, "GET failed, url=" + url, e);
            return new HttpResponse<>(0, null, 0);
        }
    }

    public static HttpResponse<String> getString(String url) {
        return readBody(get(url));
    }

    public static HttpResponse<String> post(String json, String url) {
        try {
            HttpURLConnection connection = open(url);
            connection.setRequestMethod("POST");
            // getOutputStream is only allowed once output is enabled.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is fully written and closed before getResponseCode sends the request and
            // reads the reply.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            return readBody(respond(connection));
        } catch (IOException e) {
            Logger.log(Log.ERROR, "POST failed, url=" + url, e);
            return new HttpResponse<>(0, null, 0);
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        return connection;
    }

    // the body stays open for the caller; none when the server answers an error
    private static HttpResponse<InputStream> respond(HttpURLConnection connection) throws IOException {
        int code = connection.getResponseCode();
        // For status 400 and above, getInputStream would throw, so the body is left null and the
        // error stream is not read.
        InputStream body = code < 400 ? connection.getInputStream() : null;
        // getContentLengthLong gives -1 when the server sends no length header.
        return new HttpResponse<>(code, body, connection.getContentLengthLong());
    }

    private static HttpResponse<String> readBody(HttpResponse<InputStream> response) {
        // With no body, the status passes through unchanged: a 404 keeps code 404 with a null
        // string.
        if (response.body == null) {
            return new HttpResponse<>(response.statusCode, null, response.contentLength);
        }
        // Closing here releases the stream that get left open.
        try (InputStream in = response.body) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // The length becomes the number of bytes actually read, not the header value: a 3-byte
            // body with no length header gives 3, not -1.
            return new HttpResponse<>(response.statusCode, out.toString("UTF-8"), out.size());
        } catch (IOException e) {
            Logger.log(Log.ERROR, "error reading response body", e);
            // A read failure also drops the status code, so the caller sees 0, just as for a
            // failed connection.
            return new HttpResponse<>(0, null, 0);
        }
    }
}
