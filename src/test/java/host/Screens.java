package host;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import mwg.protowellness.MainActivity;
import mwg.protowellness.R;

/** What a person does on the app's screens and sees on them. */
public class Screens {
    /** Types the login on the login screen and presses the login button. */
    public static void logIn(Phone phone, String ip, String email, String password, boolean normal) {
        // A fresh login screen opens on every call, so the fields set here replace whatever the
        // saved login put back into them.
        MainActivity login = phone.open(MainActivity.class);
        login.ip_txt.setText(ip);
        login.id_txt.setText(email);
        login.password_txt.setText(password);
        (normal ? login.radiobutton_normal : login.radiobutton_simple).performClick();
        ((Button) login.findViewById(R.id.login_btn)).performClick();
    }

    /** The shown dialog that holds a view with this id, the newest first; null if none. */
    public static Dialog dialogWith(Phone phone, int id) {
        List<Dialog> shown = phone.shownDialogs();
        // Walks from the newest dialog back, so a later dialog wins when two hold the same id.
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(id) != null)
                return shown.get(i);
        return null;
    }

    /** The shown dialog that shows this text, the newest first; null if none. */
    public static Dialog dialogWith(Phone phone, String text) {
        List<Dialog> shown = phone.shownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (viewWith(shown.get(i).getWindow().getDecorView(), text) != null)
                return shown.get(i);
        return null;
    }

    /** The view under root that shows this text; null if none. */
    public static TextView viewWith(View root, String text) {
        // Buttons are TextViews, so this also finds a button by its label; the whole text must
        // match, not a part of it.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // Depth first, and the first match in child order is the one returned.
                TextView found = viewWith(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Presses the button of the shown dialog that shows this text. */
    public static void press(Phone phone, String text) {
        // If no shown dialog shows the text, this throws at once, so the test fails at the press
        // and not at a later check.
        viewWith(dialogWith(phone, text).getWindow().getDecorView(), text).performClick();
    }
}
