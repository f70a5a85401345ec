package data;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The service's poll of the bed API.
 */
public class HttpConnection {
    /**
     * The first line of the answer, as GETTask reads it; "" when the request fails.
     */
    public static String http_getBedInformation(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are in milliseconds: up to 8 s to connect and 12 s waiting for data. A
            // timeout ends in the catch and returns "".
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(12000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line is read. Anything after it in the body is dropped.
            String line = reader.readLine();
            reader.close();
            return line == null ? "" : line;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
