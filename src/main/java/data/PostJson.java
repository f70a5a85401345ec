/*
 * Sends this device's push token to the MWG server, or asks it to drop the token again. Both
 * public methods go through postToken, which changes only the path, so the two requests carry the
 * same JSON body and headers and differ only in the endpoint.
 */
package data;

import android.util.Log;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Registers and removes this device's push token on the MWG server.
 */
public class PostJson {
    /**
     * Registers the token under the account; the result is the server's reply body, or "" when the
     * request fails with an IOException.
     */
    public static String doPOSTJSON_notification_token(String account, String token) {
        return postToken("/notification_token", account, token);
    }

    /**
     * Removes the token for the account; it fails and returns the same way as registration.
     */
    public static String doPOSTJSON_remove_notification_token(String account, String token) {
        return postToken("/remove_notification_token", account, token);
    }

    private static String postToken(String path, String account, String token) {
        Map<String, Object> commands = new HashMap<String, Object>();
        commands.put("account", account);
        commands.put("registration_token", token);
        // The body is a JSON object with exactly two keys, "account" and "registration_token",
        // filled from the arguments.
        String json = new GsonBuilder().create().toJson(commands, Map.class);
        Log.i("PostJson", path + " account = " + account);
        try {
            // The address comes from RelateData._GetSocketServerIP at the time of the call, so the
            // login has to set it first; with no port in it, the request goes to HTTP's default
            // port.
            HttpPost httpPost = new HttpPost("http://" + RelateData._GetSocketServerIP + path);
            httpPost.setEntity(new StringEntity(json));
            httpPost.setHeader("Accept", "application/json");
            httpPost.setHeader("Content-type", "application/json");
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Only the connection is limited to 5000 ms; no read timeout is set, so a server that
            // accepts and then stalls keeps the caller waiting.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
            HttpResponse response = new DefaultHttpClient(httpParameters).execute(httpPost);
            return EntityUtils.toString(response.getEntity());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached only after an IOException, so "" is what callers see for any network failure.
        return "";
    }
}
