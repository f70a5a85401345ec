package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.widget.ImageView;
import android.widget.TextView;

import data.RelateData;
import host.ServerTest;
import host.Screens;

import java.util.List;
import java.util.stream.Collectors;

import mwg.protowellness.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Alerts and system alerts pushed by the server, and the queue rules under them. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends ServerTest {
    private static final String BED_EXIT = "{\"alert\":\"Bed exit\",\"status\":\"5\",\"priority\":\"2\",\"bed\":\"1\",\"site_id\":\"1\",\"zone_id\":\"11\"}";

    @Before
    public void logIn() {
        logInAndConnect();
    }

    @Test
    public void anAlertShowsItsIconAndTextRingsAcksAndBroadcastsUntilExit() throws Exception {
        server.command("alert 1 5 2 Bed exit");
        assertTrue(phone.runUntil(() -> Screens.dialogWith(phone, R.id.imgview_icon) != null, 10000));

        Dialog alert = Screens.dialogWith(phone, R.id.imgview_icon);
        assertEquals("Bed exit", ((TextView) alert.findViewById(R.id.txtview_alert)).getText().toString());
        assertEquals(R.drawable.right_exit_red, icon(alert));
        assertTrue(phone.runUntil(() -> bell() != null, 5000));
        assertEquals(R.raw.push_bell_b, shadowOf(bell()).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(bell()).getState());
        assertTrue(phone.runUntil(() -> server.has("ack "), 5000));
        assertTrue(server.has("ack [{\"flag\":2,\"vendor_id\":\"" + RelateData._UUID + "\","));
        assertTrue(server.output().matches("(?s).*ack \\[\\{[^]]*\"type\":1}].*"));
        assertTrue(bedBroadcasts().contains(BED_EXIT));
        assertTrue(shadowOf(phone.app).getBroadcastIntents().stream().filter(intent -> intent.getAction().equals("mwg.protowellness.beddata"))
                .allMatch(intent -> phone.app.getPackageName().equals(intent.getPackage())));

        alert.findViewById(R.id.btn_exit).performClick();
        assertFalse(alert.isShowing());
    }

    @Test
    public void aShortLineLeavesTheConnectionReading() throws Exception {
        server.command("ping");
        server.command("alert 1 5 2 Bed exit");
        assertTrue(phone.runUntil(() -> Screens.dialogWith(phone, R.id.imgview_icon) != null, 10000));
    }

    @Test
    public void aRepeatedLineIsShownAndAckedOnce() throws Exception {
        server.command("alert 1 5 2 Bed exit");
        phone.run(1500);
        server.command("alert 1 5 2 Bed exit");
        phone.run(3000);

        assertEquals(1, alertDialogs().size());
        assertEquals(server.output(), 1, server.count("ack ["));
        assertEquals(1, bedBroadcasts().size());
    }

    @Test
    public void aSystemAlertHoldsBackTheOtherLinesUntilItsExit() throws Exception {
        server.command("sys 7 3 Panic button");
        server.command("sys 7 4 Panic button upstairs");
        server.command("sys 8 3 Door open");
        assertTrue(phone.runUntil(() -> Screens.dialogWith(phone, "Door open") != null, 10000));
        assertNotNull(Screens.dialogWith(phone, "Panic button upstairs"));
        assertTrue(server.output().matches("(?s).*ack \\[\\{[^]]*\"type\":3}].*"));

        server.command("alert 1 5 2 Bed exit");
        server.command("bed 2 4 0");
        assertTrue(phone.runUntil(() -> SocketService.list_socket_string_temp.size() == 2, 5000));
        phone.run(2000);
        assertTrue(alertDialogs().isEmpty());
        assertTrue(bedBroadcasts().isEmpty());

        Screens.press(phone, "Exit");      // the newest: Door open, status 8
        assertNull(Screens.dialogWith(phone, "Door open"));
        assertNotNull(Screens.dialogWith(phone, "Panic button"));
        assertEquals(2, SocketService.list_socket_string_temp.size());

        Screens.viewWith(Screens.dialogWith(phone, "Panic button").getWindow().getDecorView(), "Exit").performClick();
        assertNull(Screens.dialogWith(phone, "Panic button"));
        assertTrue(SocketService.list_socket_string_temp.isEmpty());
        assertTrue(phone.runUntil(() -> alertDialogs().size() == 1 && bedBroadcasts().size() == 2, 5000));
    }

    @Test
    public void theAlertIconFollowsTheStatusTable() throws Exception {
        int[][] statusAndIcon = {
                {0, R.drawable.question_sign_red}, {3, R.drawable.right_enter_red}, {13, R.drawable.right_enter_red},
                {15, R.drawable.right_lying_red}, {103, R.drawable.respiratory_rate_low_red}, {200, R.drawable.battery_warning_red},
                {207, R.drawable.calibration}, {209, R.drawable.pause_back_rise}, {219, R.drawable.wake_up_red}, {150, 0}};
        for (int[] row : statusAndIcon)
            server.command("alert 2 " + row[0] + " 2 Status " + row[0]);
        assertTrue(phone.runUntil(() -> alertDialogs().size() == statusAndIcon.length, 20000));
        for (int[] row : statusAndIcon)
            assertEquals("status " + row[0], row[1], icon(Screens.dialogWith(phone, "Status " + row[0])));
    }

    private List<Dialog> alertDialogs() {
        return phone.shownDialogs().stream().filter(dialog -> dialog.findViewById(R.id.imgview_icon) != null).collect(Collectors.toList());
    }

    private List<String> bedBroadcasts() {
        return shadowOf(phone.app).getBroadcastIntents().stream().filter(intent -> intent.getAction().equals("mwg.protowellness.beddata"))
                .map(intent -> intent.getStringExtra("BedData")).collect(Collectors.toList());
    }

    private MediaPlayer bell() {
        return ReflectionHelpers.getField(phone.service.get(), "mMediaPlayer");
    }

    private static int icon(Dialog alert) {
        Drawable drawable = ((ImageView) alert.findViewById(R.id.imgview_icon)).getDrawable();
        return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
    }

}
