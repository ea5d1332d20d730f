/*
 * Downloads a URL's whole body with one blocking GET over HttpURLConnection, using FTDataManager's
 * timeout for both connecting and reading. Exceptions inside the request are logged, not thrown,
 * so callers check byteArrayResponse for null instead of catching.
 */
package network;

import android.content.Context;
import android.util.Log;

import com.belmevo.libpro.data.FTDataManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain blocking GET used by the data, full game, narration and news downloads. Call it off the
 * UI thread.
 */
public class HttpFetcher {

    public static class HttpResponse {
        /**
         * The body of a 2xx answer; null on any error or other status.
         */
        public byte[] byteArrayResponse;
    }

    /**
     * Returns a new HttpResponse from every completed path; a 2xx answer with an empty body gives
     * a zero-length array, not null.
     */
    public static HttpResponse fetch(Context context, String url) {
        HttpResponse response = new HttpResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The constant is in seconds and both setters take milliseconds; connecting and each
            // read are bounded separately.
            int timeout = FTDataManager.S3_GET_TIMEOUT_SECONDS * 1000;
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            int status = connection.getResponseCode();
            if (status >= 200 && status < 300) {
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KiB chunks until read returns -1 at the end of the stream.
                while ((n = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, n);
                }
                inputStream.close();
                response.byteArrayResponse = outputStream.toByteArray();
            } else {
                Log.e("HttpFetcher", "HTTP " + status + " for " + url);
            }
        } catch (Exception e) {
            Log.e("HttpFetcher", "Failed to fetch " + url + ": " + e.getMessage());
        } finally {
            if (connection != null) {
                // Runs after a success, an error status and an exception alike, so the connection
                // is released on every path.
                connection.disconnect();
            }
        }
        return response;
    }
}
