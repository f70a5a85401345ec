package host;

import android.widget.Button;

import mwg.protowellness.MainActivity;
import mwg.protowellness.R;

/** What a person does on the app's screens. */
public class Screens {
    /** Types the login on the login screen and presses the login button. */
    public static void logIn(Phone phone, String ip, String email, String password, boolean normal) {
        MainActivity login = phone.open(MainActivity.class);
        login.ip_txt.setText(ip);
        login.id_txt.setText(email);
        login.password_txt.setText(password);
        (normal ? login.radiobutton_normal : login.radiobutton_simple).performClick();
        ((Button) login.findViewById(R.id.login_btn)).performClick();
    }
}
