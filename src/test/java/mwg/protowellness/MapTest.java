/*
 * Logs a nurse account in to the map screen in normal mode and checks it against the floors and
 * beds the server sends. Positions are given on a 768 by 1024 grid and scaled by the device size
 * held in RelateData, so each expected coordinate is converted the same way. A bed's icon has the
 * bed number as its id, and its name label has the number plus 1000. The icon's parent is the view
 * that moves, and its grandparent is the floor page. Helpers build drag and pinch touch events,
 * read which drawable an icon came from, and map tab numbers to button ids.
 */
package mwg.protowellness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import data.RelateData;
import host.ServerTest;
import host.Screens;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The map screen: floors, beds, moving a bed, zoom, pushed bed states, tabs and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MapTest extends ServerTest {
    /**
     * Beds are added after the screen opens, so the wait is for the account's first bed id.
     * Different accounts start with different beds.
     */
    private MapActivity logInToMap(String email, String password, int firstBed) {
        Screens.logIn(phone, server.ip, email, password, true);
        assertTrue(phone.runUntil(() -> phone.top() instanceof MapActivity && phone.top().findViewById(firstBed) != null, 15000));
        return (MapActivity) phone.top();
    }

    @Test
    public void eachFloorIsAPageWithItsBedsPlacedScaledAndColoured() {
        MapActivity map = logInToMap("nurse@ward", "nurse123", 1);

        // One map image file per floor is saved in the app's files directory before the pages are
        // built.
        assertTrue(new File(map.getFilesDir(), "map_1_1F.png").isFile());
        assertTrue(new File(map.getFilesDir(), "map_1_2F.png").isFile());
        ViewPager pager = map.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Bed 4 sits on the second page, which can appear later than the first, so it gets its own
        // wait.
        assertTrue(phone.runUntil(() -> map.findViewById(4) != null, 5000));

        // For example, a screen 1536 wide gives xScale 2, so a bed at grid x 120 is expected at
        // 240.
        float xScale = RelateData._ThisDeviceScreenWidth / 768f;
        float yScale = RelateData._ThisDeviceScreenHeight / 1024f;
        assertBed(map, 1, "Chen Mei", 120 * xScale, 200 * yScale, R.drawable.in_bed, Color.BLACK);
        assertBed(map, 2, "Lin Hao", 420 * xScale, 200 * yScale, R.drawable.not_in_bed_orange, Color.parseColor("#FFA500"));
        assertBed(map, 3, "Wang Fang", 120 * xScale, 600 * yScale, R.drawable.back_rise_red, Color.RED);
        assertBed(map, 4, "Huang Li", 300 * xScale, 400 * yScale, R.drawable.sit_up, Color.BLACK);
        View firstPage = (View) map.findViewById(1).getParent().getParent();
        View secondPage = (View) map.findViewById(4).getParent().getParent();
        // Beds 1 and 3 share the first floor's page, and bed 4 is on the other one.
        assertTrue(firstPage != secondPage);
        assertEquals(firstPage, map.findViewById(3).getParent().getParent());
        // When every bed has a status, no missing-status warning appears.
        assertNull(Screens.dialogWith(phone, phone.app.getString(R.string.no_bed_status)));
    }

    @Test
    public void aBedWithoutStatusWarns() {
        // This account's bed 5 has no status. It gets the under-construction icon and causes the
        // warning dialog.
        MapActivity map = logInToMap("night@ward", "night123", 5);
        assertBed(map, 6, "Kao Min", 500 * RelateData._ThisDeviceScreenWidth / 768f, 300 * RelateData._ThisDeviceScreenHeight / 1024f,
                R.drawable.heart_rate_high_orange, Color.parseColor("#FFA500"));
        assertEquals(R.drawable.under_construction_100, icon(map, 5));
        assertNotNull(Screens.dialogWith(phone, phone.app.getString(R.string.no_bed_status)));
    }

    @Test
    public void aDraggedBedIsPostedUnscaledAndLoadsThereNextTime() {
        MapActivity map = logInToMap("nurse@ward", "nurse123", 1);
        View bed = (View) map.findViewById(2).getParent();
        float startX = bed.getX();
        long down = SystemClock.uptimeMillis();
        // Down at (10,10) and move to (70,130), in the bed view's own coordinates: 60 right and
        // 120 down.
        bed.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        bed.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 70, 130, 0));
        phone.run(200);
        // This is checked before ACTION_UP, so the view must already follow the finger during the
        // move.
        assertEquals(startX + 60, bed.getX(), 0.01);
        bed.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 70, 130, 0));

        // Converts back to grid units, truncating like the posted value. For example, at width
        // 1536 a view at x 900 gives 450.
        int x = (int) (bed.getX() * 768f / RelateData._ThisDeviceScreenWidth);
        int y = (int) (bed.getY() * 1024f / RelateData._ThisDeviceScreenHeight);
        // On failure the message shows all server output, so the posted text can be compared.
        assertTrue(server.output(), server.has("bed 2 moved to " + x + "," + y));
        // The start was grid x 420 and the move added 60 screen pixels converted to grid units. A
        // tolerance of 1 absorbs the truncation.
        assertEquals(420 + 60 * 768f / RelateData._ThisDeviceScreenWidth, x, 1);

        // A second login must place bed 2 where it was dropped, scaling the posted grid values
        // back to the screen.
        MapActivity next = logInToMap("nurse@ward", "nurse123", 2);
        View moved = (View) next.findViewById(2).getParent();
        assertEquals(x * RelateData._ThisDeviceScreenWidth / 768f, moved.getX(), 0.01);
        assertEquals(y * RelateData._ThisDeviceScreenHeight / 1024f, moved.getY(), 0.01);
    }

    @Test
    public void aPinchScalesThePageWithItsBeds() {
        MapActivity map = logInToMap("nurse@ward", "nurse123", 1);
        ZoomableRelativeLayout page = (ZoomableRelativeLayout) map.findViewById(1).getParent().getParent();
        long down = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] fingers = {finger(0), finger(1)};
        // First finger down at (150,150). at repeats the last pair, so both pointer slots get that
        // point.
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, fingers, at(150, 150), 0, 0, 1, 1, 0, 0, 0, 0));
        // The second finger, pointer index 1, goes down at (250,250).
        page.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, fingers, at(150, 150, 250, 250), 0, 0, 1, 1, 0, 0, 0, 0));
        // Each step moves the fingers 10 px further apart on both axes. After 10 steps they are at
        // (50,50) and (350,350), three times the starting span.
        for (int step = 1; step <= 10; step++)
            page.dispatchTouchEvent(MotionEvent.obtain(down, down + 10 + 20 * step, MotionEvent.ACTION_MOVE, 2, fingers,
                    at(150 - 10 * step, 150 - 10 * step, 250 + 10 * step, 250 + 10 * step), 0, 0, 1, 1, 0, 0, 0, 0));

        // A threefold spread must give a scale above 1.5 and at most 3, equal on both axes. The
        // bed stays on the same page.
        assertTrue(String.valueOf(page.getScaleX()), page.getScaleX() > 1.5f && page.getScaleX() <= 3f);
        assertEquals(page.getScaleX(), page.getScaleY(), 0.001);
        assertEquals(page, map.findViewById(1).getParent().getParent());
    }

    @Test
    public void aPushedStateChangesTheBedsIconAndNameColour() throws Exception {
        MapActivity map = logInToMap("nurse@ward", "nurse123", 1);
        // The push commands need the phone's socket to be connected first.
        assertTrue(phone.runUntil(() -> server.has("client connected"), 15000));

        // The test checks only the result of this pushed state: bed 1's icon and its name colour.
        server.command("bed 1 10 1");
        assertTrue(phone.runUntil(() -> icon(map, 1) == R.drawable.foot_rise_orange, 5000));
        assertEquals(Color.parseColor("#FFA500"), ((TextView) map.findViewById(1001)).getCurrentTextColor());

        // After the alert, bed 2 must show the red heart-rate icon with a red name.
        server.command("alert 2 101 2 Heart rate danger");
        assertTrue(phone.runUntil(() -> icon(map, 2) == R.drawable.heart_rate_danger_red, 5000));
        assertEquals(Color.RED, ((TextView) map.findViewById(1002)).getCurrentTextColor());

        // After this state, bed 3 must show its icon with a black name.
        server.command("bed 3 221 0");
        assertTrue(phone.runUntil(() -> icon(map, 3) == R.drawable.change_bed, 5000));
        assertEquals(Color.BLACK, ((TextView) map.findViewById(1003)).getCurrentTextColor());
    }

    @Test
    public void theTabsOpenTheNursePagesAndTheMapAgain() {
        // The nurse pages behind tabs 2 to 4. Each pass logs in again because a tab closes the map
        // screen.
        String[] pages = {"/", "/residents_state/index", "/residents"};
        for (int tab = 2; tab <= 4; tab++) {
            MapActivity map = logInToMap("nurse@ward", "nurse123", 1);
            ((RadioButton) map.findViewById(tabId(tab))).performClick();
            // The selected index is always the tab number minus 1.
            assertEquals(tab - 1, Common.menuSelectedIndex);
            assertTrue(phone.runUntil(() -> phone.top() instanceof WebViewActivity, 5000));
            assertTrue(map.isFinishing());
            String url = "http://" + server.ip + pages[tab - 2] + "?email=nurse@ward&auth_token=" + Common.token;
            assertEquals(url, RelateData._webURL);
            // The new screen's WebView loaded the same URL, and the new screen shows the same tab
            // as checked.
            assertEquals(url, shadowOf((android.webkit.WebView) phone.top().findViewById(R.id.WebView)).getLastLoadedUrl());
            assertTrue(((RadioButton) phone.top().findViewById(tabId(tab))).isChecked());
        }
        ((RadioButton) phone.top().findViewById(tabId(1))).performClick();
        assertTrue(phone.runUntil(() -> phone.top() instanceof MapActivity, 5000));
        assertEquals(0, Common.menuSelectedIndex);
    }

    @Test
    public void theManagersTabsOpenTheManagerPages() {
        Screens.logIn(phone, server.ip, "admin@ward", "admin123", true);
        assertTrue(phone.runUntil(() -> phone.top() instanceof WebViewActivity, 10000));
        WebViewActivity web = (WebViewActivity) phone.top();
        android.webkit.WebView view = web.findViewById(R.id.WebView);
        // Manager pages. Here the tabs load into the same WebView without a new screen.
        String[] pages = {"/users", "/pan", "/option_key/index"};
        for (int tab = 2; tab <= 4; tab++) {
            ((RadioButton) web.findViewById(tabId(tab))).performClick();
            assertEquals(tab - 1, Common.menuSelectedIndex);
            String url = "http://" + server.ip + pages[tab - 2] + "?email=admin@ward&auth_token=" + Common.token;
            assertEquals(url, shadowOf(view).getLastLoadedUrl());
            assertEquals(url, RelateData._webURL);
        }
        ((RadioButton) web.findViewById(tabId(1))).performClick();
        // For a manager, tab 1 opens a new web screen at the root page instead of a map.
        assertTrue(phone.runUntil(() -> phone.top() instanceof WebViewActivity && phone.top() != web, 5000));
        assertEquals("http://" + server.ip + "/?email=admin@ward&auth_token=" + Common.token, RelateData._webURL);

        // Back key then Accept logs out to the login screen and clears the manager flag.
        phone.top().onBackPressed();
        Screens.press(phone, "Accept");
        assertTrue(phone.runUntil(() -> phone.top() instanceof MainActivity, 5000));
        assertFalse(Common.manager);
    }

    @Test
    public void theBackKeyAsksBeforeLoggingOut() {
        MapActivity map = logInToMap("nurse@ward", "nurse123", 1);
        // The token is read before logging out, so the removal is matched against the one posted
        // at login.
        String pushToken = RelateData._notification_registration_token;
        cancelThenAcceptLogout(map, map::onBackPressed);
        // Logout must end exactly one session, remove the push token, log no "(no change)" line
        // and empty Common.token.
        assertTrue(server.has("signed out nurse@ward vendor " + RelateData._UUID + " sessions ended 1"));
        assertTrue(server.has("push token removed nurse@ward " + pushToken));
        assertFalse(server.has("(no change)"));
        assertEquals("", Common.token);
    }

    private static int tabId(int tab) {
        // Tabs 1 to 4 map to button_1 to button_4. Any other number throws
        // ArrayIndexOutOfBoundsException.
        return new int[] {R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4}[tab - 1];
    }

    private static MotionEvent.PointerProperties finger(int id) {
        MotionEvent.PointerProperties finger = new MotionEvent.PointerProperties();
        finger.id = id;
        finger.toolType = MotionEvent.TOOL_TYPE_FINGER;
        return finger;
    }

    private static MotionEvent.PointerCoords[] at(float... xy) {
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            coords[i] = new MotionEvent.PointerCoords();
            // The index is clamped to the last pair, so with two numbers both pointers get that
            // point. For at(150,150), i = 1 reads xy[0] and xy[1].
            coords[i].x = xy[Math.min(2 * i, xy.length - 2)];
            coords[i].y = xy[Math.min(2 * i + 1, xy.length - 1)];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return coords;
    }

    private static int icon(MapActivity map, int bed) {
        // getCreatedFromResId gives the resource the drawable was made from, so icons can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) map.findViewById(bed)).getDrawable()).getCreatedFromResId();
    }

    private static void assertBed(MapActivity map, int bed, String resident, float x, float y, int icon, int colour) {
        // Name labels use the bed number plus 1000 as their id. Their parent is the placed bed
        // view whose position is checked.
        TextView name = map.findViewById(bed + 1000);
        View place = (View) name.getParent();
        assertEquals(resident, name.getText().toString());
        assertEquals(colour, name.getCurrentTextColor());
        assertEquals(icon, icon(map, bed));
        assertEquals(x, place.getX(), 0.01);
        assertEquals(y, place.getY(), 0.01);
    }

}
