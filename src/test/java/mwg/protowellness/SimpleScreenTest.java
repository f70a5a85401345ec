/*
 * Logs a nurse account in to the simple screen before each test and waits for its loaded flag. The
 * tests check the rows stored in bed_values and that Reload rewrites them after an extra row is
 * inserted. They also check that Reload with the server closed shows the connection dialog, and
 * that the logout button and the back key both ask before logging out.
 */
package mwg.protowellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.Button;

import data.MyBedDBHelper;
import data.RelateData;
import host.Screens;
import host.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The simple screen: its beds, Reload and logging out. */
@RunWith(RobolectricTestRunner.class)
public class SimpleScreenTest extends ServerTest {
    private SimpleActivity simple;

    /**
     * JUnit runs ServerTest's startServer before this method, so server.ip is set when it types
     * the login.
     */
    @Before
    public void logIn() {
        Screens.logIn(phone, server.ip, "nurse@ward", "nurse123", false);
        assertTrue(phone.runUntil(() -> phone.top() instanceof SimpleActivity && ((SimpleActivity) phone.top()).loaded, 15000));
        simple = (SimpleActivity) phone.top();
    }

    @Test
    public void theUsersBedsAreStoredAndReloaded() {
        // Each row holds id, bed id, resident, site id and zone id, joined by spaces, as bedValues
        // builds them.
        List<String> beds = List.of("1 1 Chen Mei 1 11", "2 2 Lin Hao 1 11", "3 3 Wang Fang 1 11", "4 4 Huang Li 1 12");
        assertEquals(beds, bedValues());

        // An extra row with a bed id the server never sent. The count goes from 4 to 5.
        ContentValues stale = new ContentValues();
        stale.put("_bedid", 99);
        stale.put("_resident", "Left over");
        new MyBedDBHelper(phone.app).getWritableDatabase().insert("bed_values", null, stale);
        assertEquals(5, bedValues().size());

        ((Button) simple.findViewById(R.id.simple_reload_map_btn)).performClick();
        // Reload must leave exactly the four server rows with ids 1 to 4 again, so the extra row
        // is gone.
        assertTrue(phone.runUntil(() -> bedValues().equals(beds), 5000));
    }

    @Test
    public void aReloadWithTheServerGoneSaysSo() {
        server.close();
        ((Button) simple.findViewById(R.id.simple_reload_map_btn)).performClick();
        assertTrue(phone.runUntil(() -> Screens.dialogWith(phone, phone.app.getString(R.string.internet_error)) != null, 10000));
    }

    @Test
    public void theLogoutButtonAndTheBackKeyAskBeforeLoggingOut() {
        String pushToken = RelateData._notification_registration_token;
        Button logout = simple.findViewById(R.id.simple_logout_btn);
        // The first question comes from the button and is cancelled. The helper then asks twice
        // more through the back key.
        logout.performClick();
        Screens.press(phone, "Cancel");
        cancelThenAcceptLogout(simple, simple::onBackPressed);
        assertTrue(server.has("signed out nurse@ward vendor " + RelateData._UUID + " sessions ended 1"));
        assertTrue(server.has("push token removed nurse@ward " + pushToken));
    }

    private List<String> bedValues() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = new MyBedDBHelper(phone.app).getReadableDatabase()
                .rawQuery("SELECT _id, _bedid, _resident, _siteid, _zoneid FROM bed_values ORDER BY _id", null)) {
            while (cursor.moveToNext())
                rows.add(cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getString(2) + " " + cursor.getInt(3) + " " + cursor.getInt(4));
        }
        return rows;
    }
}
