package host;

import android.app.ActivityManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The phone's ActivityManager answers with ArrayLists, as a phone's does (the app casts them);
 * Robolectric's own shadow keeps CopyOnWriteArrayLists.
 */
@Implements(ActivityManager.class)
public class PhoneActivityManager extends ShadowActivityManager {
    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        // A copy in an ArrayList, so the app's cast holds and its changes never reach the shadow's
        // list.
        return new ArrayList<>(super.getRunningAppProcesses());
    }

    @Implementation
    @Override
    protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
        // Same as above: an ArrayList copy for the app's cast.
        return new ArrayList<>(super.getRunningServices(maxNum));
    }
}
