package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import host.ServerTest;
import host.Screens;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The call bell's action sheet. */
@RunWith(RobolectricTestRunner.class)
public class CallBellTest extends ServerTest {
    @Before
    public void logIn() {
        logInAndConnect();
    }

    @Test
    public void aCallShowsTheSheetAndAConfirmedAnswerIsPosted() throws Exception {
        server.command("alert 3 214 2 Call bell");
        assertTrue(phone.runUntil(() -> sheet() != null, 10000));
        assertTrue(phone.runUntil(() -> server.has("call_bell bed 3 response 4 by nurse@ward"), 5000));
        assertTrue(title(sheet()).matches("Wang Fang  按下呼叫鈴  \n\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(1, SocketService._ActionSheet_list.size());
        assertEquals(3, SocketService._ActionSheet_list.get(0).bed_id);

        Dialog sheet = sheet();
        Screens.viewWith(sheet.getWindow().getDecorView(), "稍後處理").performClick();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, Screens.dialogWith(phone, "Accept").getWindow().getAttributes().type);
        Screens.press(phone, "Cancel");
        assertTrue(sheet.isShowing());
        Screens.viewWith(sheet.getWindow().getDecorView(), "稍後處理").performClick();
        Screens.press(phone, "Accept");
        assertTrue(phone.runUntil(() -> server.has("call_bell bed 3 response 3"), 5000));
        assertFalse(sheet.isShowing());

        server.command("alert 3 214 2 Call bell");   // the same line again is dropped
        server.command("alert 3 214 1 Call bell again");
        assertTrue(phone.runUntil(() -> sheet() != null, 10000));
        Screens.viewWith(sheet().getWindow().getDecorView(), "不處理").performClick();
        Screens.press(phone, "Accept");
        assertTrue(phone.runUntil(() -> server.has("call_bell bed 3 response 1"), 5000));
        assertEquals(2, server.count("call_bell bed 3 response 4"));
    }

    @Test
    public void aNewCallOfTheSameBedReplacesItsSheet() throws Exception {
        server.command("alert 3 214 2 Call bell");
        assertTrue(phone.runUntil(() -> sheet() != null, 10000));
        Dialog first = sheet();
        server.command("alert 2 214 2 Call bell");
        assertTrue(phone.runUntil(() -> SocketService._ActionSheet_list.size() == 2, 10000));
        server.command("alert 3 214 2 Call bell again");
        assertTrue(phone.runUntil(() -> server.count("response 4") == 3, 10000));

        assertFalse(first.isShowing());
        assertEquals(2, SocketService._ActionSheet_list.size());
        assertEquals(2, SocketService._ActionSheet_list.get(0).bed_id);
        assertEquals(3, SocketService._ActionSheet_list.get(1).bed_id);
        assertTrue(title(sheet()).startsWith("Wang Fang"));
        Screens.viewWith(sheet().getWindow().getDecorView(), "立刻處理/已處理").performClick();
        Screens.press(phone, "Accept");
        assertTrue(phone.runUntil(() -> server.has("call_bell bed 3 response 2"), 5000));
    }

    /** The newest action sheet on screen. */
    private Dialog sheet() {
        return Screens.dialogWith(phone, "稍後處理");
    }

    /** The sheet's title, on its cancel button under the answers. */
    private static String title(Dialog sheet) {
        ViewGroup answers = (ViewGroup) Screens.viewWith(sheet.getWindow().getDecorView(), "稍後處理").getParent();
        ViewGroup whole = (ViewGroup) answers.getParent();
        return ((Button) whole.getChildAt(whole.getChildCount() - 1)).getText().toString();
    }

}
