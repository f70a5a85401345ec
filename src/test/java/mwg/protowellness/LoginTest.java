/*
 * Drives the login screen against the running server. It covers normal and simple logins for
 * several roles, refused and empty passwords, an unreachable server and the log export button.
 * After a login, loginValues reads the login_values table into a map to check what was stored. The
 * server's output shows what it received. Manager accounts are checked through Common.manager and
 * the web screen they reach.
 */
package mwg.protowellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.TextView;

import data.GlobalSave;
import data.MyDBHelper;
import data.RelateData;
import host.Phone;
import host.ServerTest;
import host.Screens;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in from the login screen, and exporting the log. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends ServerTest {
    @Test
    public void logsInToTheScreenOfTheModeAndTheRole() {
        Screens.logIn(phone, server.ip, "nurse@ward", "nurse123", true);
        // Waits for both the map screen and phone.service being set, so the checks below run after
        // login work is done.
        assertTrue(phone.runUntil(() -> phone.top() instanceof MapActivity && phone.service != null, 10000));

        GlobalSave app = (GlobalSave) phone.app;
        // The floors come from the server. The second entry is checked field by field.
        assertEquals(2, app._SiteFloor.size());
        assertEquals("2F", app._SiteFloor.get(1).floor_id);
        assertEquals(12, app._SiteFloor.get(1).zone_id);
        assertEquals("West wing", app._SiteFloor.get(1).zone_name);

        Map<String, String> saved = loginValues();
        assertEquals(server.ip, saved.get("SERVER_IP"));
        assertEquals("nurse@ward", saved.get("CLIENT_EMAIL"));
        assertEquals("nurse123", saved.get("CLIENT_PASSWORD"));
        assertEquals(Phone.ANDROID_ID, saved.get("ANDROID_ID"));
        assertEquals(RelateData._UUID, saved.get("CLIENT_UUID"));
        assertEquals("http://" + server.ip + "/associated_beds_android?email=nurse@ward&auth_token=" + Common.token, saved.get("BED_API"));
        // Four-digit year, month and day joined by dashes, then an underscore and hours, minutes
        // and seconds joined by underscores.
        assertTrue(saved.get("LOGIN_TIME").matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d_\\d\\d_\\d\\d"));
        // Exactly seven rows means no other title is stored.
        assertEquals(7, saved.size());
        assertTrue(server.has("push token kept nurse@ward " + RelateData._notification_registration_token));
        assertTrue(server.has("signed in nurse@ward vendor " + RelateData._UUID));

        Screens.logIn(phone, server.ip, "nurse@ward", "nurse123", false);
        assertTrue(phone.runUntil(() -> phone.top() instanceof SimpleActivity, 10000));
        // Still seven after a second login, so a login replaces rows with the same titles rather
        // than adding more.
        assertEquals(7, loginValues().size());

        Screens.logIn(phone, server.ip, "admin@ward", "admin123", true);
        assertTrue(phone.runUntil(() -> phone.top() instanceof WebViewActivity, 10000));
        assertTrue(Common.manager);
        assertEquals("admin@ward", loginValues().get("CLIENT_EMAIL"));

        // Cleared by hand so the wait below proves the next account sets it again, rather than it
        // being left over from the previous login.
        Common.manager = false;
        Screens.logIn(phone, server.ip, "head@ward", "head123", false);
        assertTrue(phone.runUntil(() -> phone.top() instanceof WebViewActivity && Common.manager, 10000));
        assertEquals("http://" + server.ip + "/?email=head@ward&auth_token=" + Common.token, RelateData._webURL);
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldFails() {
        Screens.logIn(phone, server.ip, "nurse@ward", "wrong", true);
        phone.run(300);
        Screens.logIn(phone, server.ip, "nurse@ward", "", true);
        phone.run(300);

        // Both attempts fail the same way and the login screen stays on top with no service.
        assertEquals(List.of("Login failed!", "Login failed!"), phone.toasts());
        assertTrue(phone.top() instanceof MainActivity);
        assertNull(phone.service);
        // Two refusals at the server show that the empty password is sent too, not stopped on the
        // phone.
        assertEquals(2, server.count("sign in refused nurse@ward"));
    }

    @Test
    public void withTheServerDownItWarnsThenFails() {
        // Running 500 ms after close gives the process time to end before the login tries to
        // connect.
        server.close();
        phone.run(500);
        Screens.logIn(phone, server.ip, "nurse@ward", "nurse123", true);
        phone.run(300);

        List<Dialog> dialogs = phone.shownDialogs();
        // An unreachable server gives exactly one dialog, holding the internet_error text, plus
        // the usual failure toast.
        assertEquals(1, dialogs.size());
        TextView message = dialogs.get(0).findViewById(android.R.id.message);
        assertEquals(phone.app.getString(R.string.internet_error), message.getText().toString());
        assertEquals(List.of("Login failed!"), phone.toasts());
        assertTrue(phone.top() instanceof MainActivity);
    }

    @Test
    public void exportsTheLog() {
        MainActivity login = phone.open(MainActivity.class);
        ((Button) login.findViewById(R.id.btn_exportlog)).performClick();
        phone.run(100);

        // The export creates this directory under external storage and shows exactly one toast.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(), "mwg_logcat").isDirectory());
        assertEquals(List.of("Export logcat to file!"), phone.toasts());
    }

    private Map<String, String> loginValues() {
        Map<String, String> values = new HashMap<>();
        SQLiteDatabase db = new MyDBHelper(phone.app).getReadableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT _title, _content FROM login_values", null)) {
            while (cursor.moveToNext())
                assertNull("one row a title", values.put(cursor.getString(0), cursor.getString(1)));
        }
        assertNotNull(values);
        return values;
    }
}
