package host;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mwg.protowellness.MainActivity;
import mwg.protowellness.R;

/**
 * The start program: the app's launcher screen opened on the Phone under Robolectric, its host
 * here. With the arguments "<server ip> <email> <password> <simple|normal|cloud> [seconds]" (the
 * system property start.args) it types them in, presses login (cloud login for cloud) and prints the
 * screens, dialogs and toasts that follow until the time is up. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // With no property, split gives one empty argument. The length check then fails and only
        // the login screen is shown.
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        Phone phone = new Phone(System.out);
        MainActivity login = phone.open(MainActivity.class);
        if (args.length >= 4) {
            login.ip_txt.setText(args[0]);
            login.id_txt.setText(args[1]);
            login.password_txt.setText(args[2]);
            // Only "normal" picks the normal button. Both "simple" and "cloud" pick simple.
            if (args[3].equals("normal"))
                login.radiobutton_normal.performClick();
            else
                login.radiobutton_simple.performClick();
            // Lets the radio click settle before login is pressed.
            phone.run(200);
            ((Button) login.findViewById(args[3].equals("cloud") ? R.id.cloud_login_btn : R.id.login_btn)).performClick();
            // Runs for 30 seconds unless a fifth argument is given. A non-number there throws
            // NumberFormatException.
            phone.run(1000L * (args.length > 4 ? Integer.parseInt(args[4]) : 30));
        } else {
            phone.run(1000);
        }
        phone.close();
    }
}
