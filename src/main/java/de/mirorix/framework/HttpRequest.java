/*
 * Sends HTTP requests over HttpURLConnection through chained calls. Headers gathered with
 * addHeader are copied into the connection when a method call such as get or postJson opens it, so
 * they must be added first. Default Accept and User-Agent values, a testing Authorization header
 * and ConnectionConfigurator settings are applied at that point too. Body variants write the body
 * at once. The response is then read whole by execute, or streamed by openStream, whose stream
 * disconnects on close.
 */
package de.mirorix.framework;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import de.mirorix.api.ApiClient;
import de.mirorix.application.AppSettings;
import de.mirorix.application.ConnectionConfigurator;
import de.mirorix.application.MyApplication;
import de.mirorix.helpers.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Wrapper for HttpUrlConnection.
 * <ul>
 * <li> Connection is disconnected automatically after has been read
 * <li> Streams are disconnected automatically after they have been consumed
 * </ul>
 */
public class HttpRequest {

    public enum HttpMethod {
        PUT, POST, GET, DELETE
    }

    private HttpURLConnection connection;
    /**
     * Keys are matched exactly, so a name differing only in case does not suppress a default
     * header.
     */
    private Map<String, String> headers;

    private Context context;
    private String responseBody;

    public HttpRequest(Context context) {
        this.context = context;
        this.headers = new HashMap<>();
    }

    public HttpRequest addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    public HttpRequest get(String url) {
        // Each call replaces the stored connection, so one instance handles one request at a time.
        connection = openConnection2(context, url, HttpMethod.GET.name());
        return this;
    }

    public HttpRequest post(String url) {
        connection = openConnection2(context, url, HttpMethod.POST.name());
        return this;
    }

    public HttpRequest postText(String url, String data) {
        connection = openConnection2(context, url, HttpMethod.POST.name());
        // The body goes out as UTF-8 with no Content-Type set here; add one with addHeader
        // beforehand.
        writeBody(data);
        return this;
    }

    public HttpRequest postJson(String url, JSONObject data) {
        connection = openConnection2(context, url, HttpMethod.POST.name());
        writeJson(data);
        return this;
    }

    public HttpRequest putJson(String url, JSONObject data) {
        connection = openConnection2(context, url, HttpMethod.PUT.name());
        writeJson(data);
        return this;
    }

    public HttpRequest put(String url) {
        connection = openConnection2(context, url, HttpMethod.PUT.name());
        return this;
    }

    public HttpRequest delete(String url) {
        connection = openConnection2(context, url, HttpMethod.DELETE.name());
        return this;
    }

    /**
     * Returns the body of a success or error response, or null when neither could be read.
     */
    public String execute() {
        readResponse();
        disconnect();
        return responseBody;
    }

    /**
     * Returns null when the stream cannot be opened, as on an error status; the connection then
     * stays open until disconnect is called.
     */
    public InputStream openStream() {
        try {
            InputStream stream = connection.getInputStream();
            if (stream != null) {
                return new ResponseStream(this, stream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getResponseCode() {
        int responseCode;
        try {
            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException while reading the status is reported as 500, a server-error code
            // instead of an exception.
            responseCode = 500;
        }
        return responseCode;
    }

    public String getHeader(String name) {
        return connection.getHeaderField(name);
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * Returns null if opening or setup throws an IOException, after printing its stack trace.
     */
    private HttpURLConnection openConnection2(Context context, String url, String method) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) new URL(url).openConnection();

            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Null keys or values are skipped, yet a key with a null value still counts as
                // present below, so its default is not added.
                if (key != null && value != null) {
                    connection.addRequestProperty(key, value);
                }
            }

            if (!headers.containsKey("Accept")) {
                connection.addRequestProperty("Accept", "application/json");
            }

            if (!headers.containsKey("User-Agent")) {
                connection.addRequestProperty("User-Agent", ApiClient.getInstance(context).getUserAgent());
            }

            if (method != null) {
                connection.setRequestMethod(method);
            }

            // Added only when a testing server is configured and the URL contains this host name.
            if (AppSettings.getTestingServerUrl() != null && url.contains("testing.example")) {
                connection.addRequestProperty("Authorization", MyApplication.getBasicAuthHeader());
            }

            ConnectionConfigurator.configure(context, connection);

        } catch (IOException e) {
            e.printStackTrace();
            connection = null;
        }

        return connection;
    }

    @SuppressLint("NewApi")
    private boolean writeBody(String bodyData) {
        boolean result = false;
        try {
            // Send body
            connection.setDoOutput(true);
            byte[] data;
            // StandardCharsets exists only from KitKat, so older devices look the charset up by
            // name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                data = bodyData.getBytes("UTF-8");
            } else {
                data = bodyData.getBytes(StandardCharsets.UTF_8);
            }
            // The length counts bytes, not characters: "ä" is 2 bytes in UTF-8, so that
            // one-character body declares length 2.
            connection.setFixedLengthStreamingMode(data.length);
            BufferedOutputStream writer = new BufferedOutputStream(connection.getOutputStream());
            writer.write(data);
            writer.flush();
            writer.close();
            result = true;

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean writeJson(JSONObject data) {
        // Set before writeBody, because HttpURLConnection rejects new request headers once the
        // output stream has connected it.
        connection.addRequestProperty("Content-Type", "application/json");
        return writeBody(data.toString());
    }

    private void readResponse() {
        try {
            responseBody = StreamUtils.readAll(connection.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
            // HttpURLConnection throws from getInputStream on error statuses, so the body is then
            // read from the error stream.
            try {
                responseBody = StreamUtils.readAll(connection.getErrorStream());
            } catch (IOException x) {
                x.printStackTrace();
                responseBody = null;
            }
        }
    }

    /**
     * Forwards single-byte reads to the connection's stream and, on close, disconnects the owning
     * request too.
     */
    private class ResponseStream extends InputStream {
        private HttpRequest owner;
        private InputStream stream;

        private ResponseStream(HttpRequest owner, InputStream stream) {
            this.owner = owner;
            this.stream = stream;
        }

        @Override
        public int read() throws IOException {
            return stream.read();
        }

        @Override
        public void close() throws IOException {
            owner.disconnect();
            stream.close();
        }
    }
}
