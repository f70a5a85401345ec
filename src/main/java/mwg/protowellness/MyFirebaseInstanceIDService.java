package mwg.protowellness;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import data.RelateData;

/**
 * Receives Firebase Instance ID token updates and stores the current token for notification
 * registration.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    public MyFirebaseInstanceIDService(){
        Log.i(TAG, "MyFirebaseInstanceIDService()");
    }
    private static final String TAG="MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated, including when it is initially generated.
     */
    @Override
    public void onTokenRefresh() {
        // The token can be null here; the null or empty case is filtered in
        // sendRegistrationToServer.
        String token = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + token);

        sendRegistrationToServer(token);
    }

    /**
     * Keeps a non-empty token for later notification registration.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token){
        // A null or empty token leaves the previously stored token unchanged.
        if (token != null && !token.equals(""))
            RelateData._notification_registration_token = token;
    }
}
