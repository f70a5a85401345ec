/*
 * Starts the instance id service so the current token lands in RelateData. It then logs in to the
 * simple screen and checks that the server kept that token for the account. Next it logs out
 * through the button and dialog, and waits for the server to report the same token removed, with
 * no "(no change)" line.
 */
package mwg.protowellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.google.firebase.iid.FirebaseInstanceId;

import data.RelateData;
import host.Screens;
import host.ServerTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The push token, from the instance id service to the server and off it again. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest extends ServerTest {
    @Test
    public void theInstanceTokenIsKeptPostedAtLoginAndRemovedAtLogout() {
        // Creating the service and sending one start command makes it store the token before any
        // login runs.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, RelateData._notification_registration_token);

        Screens.logIn(phone, server.ip, "nurse@ward", "nurse123", false);
        assertTrue(phone.runUntil(() -> phone.top() instanceof SimpleActivity, 10000));
        assertTrue(server.has("push token kept nurse@ward " + token));

        ((Button) phone.top().findViewById(R.id.simple_logout_btn)).performClick();
        Screens.press(phone, "Accept");
        assertTrue(phone.runUntil(() -> server.has("push token removed nurse@ward " + token), 5000));
        assertFalse(server.has("(no change)"));
    }
}
