package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import data.GlobalSave;
import data.RelateData;
import host.ServerTest;
import host.Screens;

import java.util.List;

import mwg.protowellness.Common;
import mwg.protowellness.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Session renewal, and keeping the service running or ending it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceUpkeepTest extends ServerTest {
    @Before
    public void logIn() {
        logInAndConnect();
    }

    @Test
    public void aDroppedSessionIsRenewedAndTheScreenTakesTheNewToken() throws Exception {
        String first = Common.token;
        server.command("drop");
        assertTrue(phone.runUntil(() -> server.count("signed in nurse@ward") == 2, 20000));
        assertTrue(phone.runUntil(() -> !RelateData._bed_api_url.contains(first), 5000));

        String renewed = RelateData._auth_token;
        assertEquals("http://" + server.ip + "/associated_beds_android?email=nurse@ward&auth_token=" + renewed, RelateData._bed_api_url);
        assertEquals("http://" + server.ip + "/?email=nurse@ward&auth_token=" + renewed, ((GlobalSave) phone.app)._login_auth_webview_url);
        phone.run(9000);
        assertEquals("a live session is not renewed", 2, server.count("signed in nurse@ward"));
    }

    @Test
    public void theScreenRestartsAMissingServiceAndTheServiceReconnects() throws Exception {
        phone.stopService();
        assertTrue(phone.runUntil(() -> phone.service != null, 6000));
        assertTrue(phone.runUntil(() -> server.count("client connected") == 2, 5000));

        server.command("disconnect");
        assertTrue(phone.runUntil(() -> server.count("client connected") == 3, 5000));
    }

    @Test
    public void theServiceStopsItselfUnderTheLoginScreen() {
        SocketService running = phone.service.get();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(phone.app, MainActivity.class);
        shadowOf((ActivityManager) phone.app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(top));

        assertTrue(phone.runUntil(() -> shadowOf(running).isStoppedBySelf(), 13000));
    }

    @Test
    public void aFailedRenewalOffersToCloseTheScreens() throws Exception {
        Thread actions = SocketService.ActionThread;
        server.close();
        assertTrue(phone.runUntil(() -> Screens.dialogWith(phone, "連線偵測異常\n建議重新登入!") != null, 12000));
        Screens.press(phone, "Accept");

        assertTrue(phone.runUntil(() -> phone.top() instanceof MainActivity, 3000));
        assertNull(phone.service);
        actions.join(3000);
        assertFalse(actions.isAlive());
    }
}
