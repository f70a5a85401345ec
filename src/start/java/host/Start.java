package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mwg.protowellness.MainActivity;

/**
 * The start program: the app's launcher screen opened on the Phone under Robolectric, its host
 * here. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        Phone phone = new Phone(System.out);
        phone.open(MainActivity.class);
        phone.run(1000);
        phone.close();
    }
}
