package aldevan.wwephotosuit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import aldevan.wwephotosuit.config.AppConfig;

/**
 * Blocking GET requests to the app's server at AppConfig.serverUrl, which ends with a slash.
 */
public class ApiClient {

    public interface ApiCallback {
        void onResponse(int statusCode, String response);

        void onError(int statusCode, String response);
    }

    /**
     * GETs AppConfig.serverUrl joined with path on the calling thread and passes the body to
     * onResponse on a 2xx answer, to onError otherwise, or onError(-1, message) when the
     * connection fails. The token and isPost arguments are not used: every caller makes a plain GET.
     */
    public static void request(String token, String path, boolean isPost, ApiCallback callback) {
        // Drops one leading slash, since serverUrl already ends with one: "api/x" and "/api/x"
        // both give serverUrl + "api/x".
        String url = AppConfig.serverUrl + (path.startsWith("/") ? path.substring(1) : path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // getResponseCode sends the request and blocks until the status line arrives. A
            // connection failure throws IOException, which lands in the catch below.
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                callback.onResponse(status, read(connection.getInputStream()));
            } else {
                callback.onError(status, read(connection.getErrorStream()));
            }
        } catch (IOException e) {
            // String.valueOf turns a null exception message into the text "null" rather than
            // passing null on.
            callback.onError(-1, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // getErrorStream can be null when the server sent no body, so an empty string is passed on
        // instead.
        if (in == null)
            return "";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        in.close();
        return out.toString("UTF-8");
    }
}
