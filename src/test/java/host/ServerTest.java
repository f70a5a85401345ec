package host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import mwg.protowellness.MainActivity;

import org.junit.After;
import org.junit.Before;

/** A test on a new phone against the stand-in MWG server. */
public abstract class ServerTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a new phone.
     */
    protected final Phone phone = new Phone(null);
    protected ServerProcess server;

    @Before
    public void startServer() throws Exception {
        server = ServerProcess.start();
    }

    @After
    public void stop() {
        phone.close();
        server.close();
    }

    /** Logs the nurse in to the simple screen and waits for the service's socket. */
    protected void logInAndConnect() {
        Screens.logIn(phone, server.ip, "nurse@ward", "nurse123", false);
        // A finished login does not mean the socket is up, so this waits for the server to report
        // the connection.
        assertTrue(phone.runUntil(() -> server.has("client connected"), 15000));
    }

    /**
     * Asks to log out and cancels, which keeps the screen and the session; asks again and
     * accepts, which closes the screen down to the login screen.
     */
    protected void cancelThenAcceptLogout(Activity screen, Runnable ask) {
        ask.run();
        Screens.press(phone, "Cancel");
        // Gives the cancelled dialog 200 ms, so a late logout would show up in the checks below.
        phone.run(200);
        assertFalse(screen.isFinishing());
        assertFalse(server.has("signed out"));

        ask.run();
        Screens.press(phone, "Accept");
        // Only the accepted request must bring the login screen back, within 5 s.
        assertTrue(phone.runUntil(() -> phone.top() instanceof MainActivity, 5000));
    }
}
