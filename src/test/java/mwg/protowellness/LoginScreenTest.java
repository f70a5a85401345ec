/*
 * Checks a fresh login screen: it shows the version text, starts in simple mode and has an empty
 * account field. After Common.saveData stores an address, account, password and mode flag, a newly
 * opened login screen fills all four back in. A flag of "1" comes back as normal mode.
 */
package mwg.protowellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import host.Phone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private final Phone phone = new Phone(null);

    @After
    public void switchOff() {
        phone.close();
    }

    @Test
    public void showsTheVersionAndBringsBackTheLastSavedLogin() {
        MainActivity first = phone.open(MainActivity.class);
        assertEquals("Ver. 1.0    2026-12-12", first.txtview_version.getText().toString());
        assertTrue(first.radiobutton_simple.isChecked());
        assertEquals("", first.id_txt.getText().toString());

        // The saved values are only seen by a screen opened afterwards, so the first screen is
        // left as it was.
        Common.saveData(first, "127.0.0.9", "nurse@ward", "secret", "1");
        MainActivity next = phone.open(MainActivity.class);

        assertEquals("127.0.0.9", next.ip_txt.getText().toString());
        assertEquals("nurse@ward", next.id_txt.getText().toString());
        assertEquals("secret", next.password_txt.getText().toString());
        assertTrue(next.radiobutton_normal.isChecked());
        assertFalse(next.radiobutton_simple.isChecked());
    }
}
