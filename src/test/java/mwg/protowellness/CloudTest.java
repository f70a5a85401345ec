/*
 * Tests the cloud login. A helper types the address and account on the login screen, presses the
 * cloud login button and waits for the drawer screen. The tests then check the resident spinner
 * against the server's answer for the account, including an account with no list and a closed
 * server. They also check that the drawer menu switches the page text, and they open the resident
 * alert screen directly.
 */
package mwg.protowellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import data.RelateData;
import host.ServerTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cloud screen and the resident alert screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends ServerTest {
    /**
     * No password is typed. After the drawer screen is on top, a further 500 ms lets the residents
     * request finish before callers read the spinner.
     */
    private CloudNavigationDrawerActivity cloudLogIn(String account) {
        MainActivity login = phone.open(MainActivity.class);
        login.ip_txt.setText(server.ip);
        login.id_txt.setText(account);
        ((Button) login.findViewById(R.id.cloud_login_btn)).performClick();
        assertTrue(phone.runUntil(() -> phone.top() instanceof CloudNavigationDrawerActivity, 5000));
        phone.run(500);
        return (CloudNavigationDrawerActivity) phone.top();
    }

    @Test
    public void theAlertsPageListsTheAccountsResidentsAndTheMenuOpensEachPage() {
        CloudNavigationDrawerActivity cloud = cloudLogIn("family@cloud");
        // Cloud login leaves these statics set in RelateData: the cloud flag as 1 and the typed
        // account.
        assertEquals(1, RelateData._cloudflag);
        assertEquals("family@cloud", RelateData._email);
        assertTrue(server.has("cloud_residents family@cloud"));
        assertEquals("Page0", ((TextView) cloud.findViewById(R.id.text_view)).getText().toString());
        Spinner residents = cloud.findViewById(R.id.spinner_residents);
        assertEquals(List.of("Mei,Chen", "Hao,Lin"), items(residents.getAdapter()));

        // Selecting index 1 must raise a toast naming the second resident together with its index.
        residents.setSelection(1);
        phone.run(200);
        assertTrue(phone.toasts().contains("選擇 : Hao,Lin ; index = 1"));

        // Going from the last page down to 0 means every click changes the text. Page0 is left
        // first for Page3, so the start page's text cannot pass a check.
        for (int page = 3; page >= 0; page--) {
            shadowOf(cloud).clickMenuItem(page);
            phone.run(100);
            assertEquals("Page" + page, ((TextView) cloud.findViewById(R.id.text_view)).getText().toString());
        }
        // One request came at login. The loop must add exactly one more.
        assertEquals(2, server.count("cloud_residents family@cloud"));
    }

    @Test
    public void anAccountWithoutResidentsLeavesTheListAlone() {
        CloudNavigationDrawerActivity cloud = cloudLogIn("nurse@ward");
        assertTrue(server.has("cloud_residents nurse@ward"));
        // With no resident list in the answer, no adapter is ever set, so the spinner stays empty
        // rather than showing dashes.
        assertNull(((Spinner) cloud.findViewById(R.id.spinner_residents)).getAdapter());
    }

    @Test
    public void anAnswerThatIsNoListShowsDashes() {
        // The 300 ms run lets the process go down before login. The residents request then fails,
        // and the spinner falls back to a single dash entry and a toast.
        server.close();
        phone.run(300);
        CloudNavigationDrawerActivity cloud = cloudLogIn("family@cloud");
        Spinner residents = cloud.findViewById(R.id.spinner_residents);
        assertEquals(List.of("---"), items(residents.getAdapter()));
        phone.run(200);
        assertTrue(phone.toasts().contains("無資料"));
    }

    @Test
    public void theResidentAlertScreenOpensFromAnExplicitIntent() {
        CloudQueryTimeActivity screen = phone.open(CloudQueryTimeActivity.class);
        assertNotNull(screen.findViewById(R.id.txtview_title));
        assertNotNull(((ImageButton) screen.findViewById(R.id.imgbtn_navigation)).getDrawable());
    }

    /**
     * String.valueOf turns a null item into "null" instead of failing the listing.
     */
    private static List<String> items(SpinnerAdapter adapter) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }
}
