/*
 * Lets the app's screens and its SocketService run under Robolectric in one JVM. The constructor
 * seeds the ANDROID_ID, the sound lengths and the overlay permission. open pushes activity
 * controllers onto a stack. run and runUntil call step again and again: it advances the main
 * looper by the real time that has passed, stops or starts the service, opens the screens the app
 * asked for, drops the finished ones and prints what changed. After each change the
 * ActivityManager shadow gets a fresh task list and process list, so app code that asks for the
 * top activity or the running processes sees this state.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import service.SocketService;

/**
 * The tablet the app runs on, under Robolectric. It does what a phone does by itself: it has an
 * ANDROID_ID, gives its sounds a length, lets the app draw over other apps, runs the main looper,
 * creates the screens and the service the app starts, reports the service's ":local" process while
 * it runs, and knows which screen is on top. What the screens and dialogs show is printed to out,
 * when out is given.
 */
public class Phone {
    /**
     * Fixed, so every run reports the same device id.
     */
    public static final String ANDROID_ID = "5f3a9c0d2b7e4a61";
    /**
     * Listed as a running process only while the service field is set.
     */
    public static final String SERVICE_PROCESS = "mwg.protowellness:local";

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ordered from bottom to top; the last entry is the screen on top.
     */
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    public ServiceController<SocketService> service;

    private final PrintStream out;
    /**
     * Threads that already exist when the Phone is built; close stops only threads started after
     * this point.
     */
    private final Set<Thread> threadsBefore = new HashSet<>(Thread.getAllStackTraces().keySet());
    private int dialogsSeen;
    private int toastsSeen;
    private String lastScreenText = "";
    /**
     * The time of the last step, used to advance the looper by the real time that has passed.
     */
    private long lastStep = System.currentTimeMillis();

    public Phone(PrintStream out) {
        this.out = out;
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        // Every data source reports an 800 ms duration and no preparation delay, so the app's
        // sounds prepare and complete.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(800, 0));
        ShadowSettings.setCanDrawOverlays(true);
        // At first only the app's main process is listed, because no service has been started yet.
        reportProcesses();
    }

    /** Opens a screen as the launcher or an explicit intent does. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Class<T> screen) {
        return (T) open(new Intent(app, screen));
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) {
        // The screen below is paused before the new one is created and stopped after it is set up,
        // the order Android uses. Screens that are finishing are skipped, because
        // closeFinishedScreens destroys them.
        ActivityController<? extends Activity> below = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        if (below != null && !below.get().isFinishing())
            below.pause();
        Class<? extends Activity> screen;
        try {
            // The class comes from the intent's component, so only explicit intents can be opened
            // here.
            screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent);
        screens.add(controller);
        // setup takes the new screen through create, start, resume and visible in one call.
        controller.setup();
        if (below != null && !below.get().isFinishing())
            below.stop();
        reportTop();
        printScreen(controller.get());
        return controller.get();
    }

    /** The screen on top. */
    public Activity top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
    }

    /** Lets the given time pass as on a phone: the app's threads run, the main looper keeps up. */
    public void run(long millis) {
        // The do-while runs at least one step, even for 0 ms.
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Runs until the condition holds or the time is up; true when it holds. */
    public boolean runUntil(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean())
                return true;
        }
        // Checked once more after time runs out, so a zero timeout still tests the condition.
        return condition.getAsBoolean();
    }

    private void step() {
        try {
            // The 20 ms sleep gives the app's background threads real time to run. The looper then
            // idles for the same elapsed time, at least 1 ms, so if 35 ms passed since the last
            // step, delayed messages move forward by 35 ms.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        long now = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - lastStep)));
        lastStep = now;
        // the service's process comes up before the next screen has been created
        Intent started;
        // Each stop request from the app is consumed and tears down the one service controller,
        // whichever intent was used.
        while (shadowOf(app).getNextStoppedService() != null)
            stopService();
        if (service != null && shadowOf(service.get()).isStoppedBySelf())
            stopService();
        // Only SocketService starts are acted on; other service intents are taken off the queue
        // and dropped.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(SocketService.class.getName()))
                startService(started);
        }
        // Only activities in the app's own package are opened; intents for other apps are consumed
        // and ignored.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName()))
                open(started);
        }
        closeFinishedScreens();
        if (out != null) {
            printNewDialogsAndToasts();
            // A screen is printed again only when its visible text differs from the text printed
            // last.
            if (top() != null && !screenText(top()).equals(lastScreenText))
                printScreen(top());
        }
    }

    private void startService(Intent intent) {
        // The service is created once; a later start delivers another onStartCommand to the same
        // instance, always with startId 1.
        if (service == null) {
            service = Robolectric.buildService(SocketService.class, intent).create();
            print("== service started");
        }
        service.withIntent(intent).startCommand(0, 1);
        reportProcesses();
    }

    /** Stops the service, as the system does when it is stopped or its process ends. */
    public void stopService() {
        if (service == null)
            return;
        // The field is cleared before destroy, so reportProcesses drops the service process and
        // any re-entry sees no service.
        ServiceController<SocketService> stopping = service;
        service = null;
        stopping.destroy();
        reportProcesses();
        print("== service stopped");
    }

    private void closeFinishedScreens() {
        Activity topBefore = top();
        boolean changed = false;
        // The loop walks from the top down, so removing index i leaves the lower indexes valid.
        for (int i = screens.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = screens.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                screens.remove(i);
                // A screen that is already destroyed is only taken off the stack.
                if (!controller.get().isDestroyed())
                    controller.pause().stop().destroy();
                print("== screen " + controller.get().getClass().getSimpleName() + " closed");
                changed = true;
            }
        }
        // The screen below is restarted and resumed only when the top changed; closing a screen
        // lower in the stack resumes nothing.
        if (changed && !screens.isEmpty() && top() != topBefore) {
            // the screen below comes back
            ActivityController<? extends Activity> top = screens.get(screens.size() - 1);
            top.restart().resume();
            printScreen(top.get());
        }
        if (changed)
            reportTop();
    }

    private void reportTop() {
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (!screens.isEmpty()) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // A single task whose top activity is the top screen; with no screens the list stays
            // empty.
            task.topActivity = new ComponentName(app, top().getClass());
            tasks.add(task);
        }
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setTasks(tasks);
    }

    private void reportProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null));
        if (service != null)
            processes.add(new ActivityManager.RunningAppProcessInfo(SERVICE_PROCESS, android.os.Process.myPid() + 1, null));
        shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** The dialogs on screen now, the newest last. */
    public List<Dialog> shownDialogs() {
        List<Dialog> shown = new ArrayList<>();
        // Robolectric keeps every dialog ever shown, so the ones that were dismissed are filtered
        // out with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing())
                shown.add(dialog);
        return shown;
    }

    /** The texts of the toasts shown so far. */
    public List<String> toasts() {
        List<String> texts = new ArrayList<>();
        for (Toast toast : shadowOf(app).getShownToasts())
            texts.add(toastText(toast));
        return texts;
    }

    private void printNewDialogsAndToasts() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The counters keep their place between calls, so each dialog and each toast is printed
        // once, in the order it appeared.
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            print("== dialog");
            CharSequence title = shadowOf(dialog).getTitle();
            if (title != null && title.length() > 0)
                print("  " + title);
            if (dialog.getWindow() != null) {
                StringBuilder text = new StringBuilder();
                describeViews(dialog.getWindow().getDecorView(), text);
                print(text.toString());
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++)
            print("== toast: " + toastText(toasts.get(toastsSeen)));
    }

    private static String toastText(Toast toast) {
        // The toast text is read by reflection from the shadow's "text" field.
        return ReflectionHelpers.getField(shadowOf(toast), "text");
    }

    /** Prints the visible text of a screen, one view a line. */
    public void printScreen(Activity screen) {
        lastScreenText = screenText(screen);
        print("== screen " + screen.getClass().getSimpleName() + "\n" + lastScreenText);
    }

    /** The visible text of a screen, one view a line. */
    public String screenText(Activity screen) {
        StringBuilder text = new StringBuilder();
        describeViews(screen.getWindow().getDecorView(), text);
        return text.toString();
    }

    private void describeViews(View view, StringBuilder text) {
        // An invisible or gone view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        String line = describe(view);
        if (line != null)
            text.append("  ").append(line).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                describeViews(group.getChildAt(i), text);
        }
    }

    private String describe(View view) {
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            // The variation is tested as a bitmask, so any input type with that bit set is masked
            // character by character: "abc" is printed as "***".
            boolean password = (edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
            return "[" + edit.getHint() + ": " + (password ? edit.getText().toString().replaceAll(".", "*") : edit.getText()) + "]";
        }
        // EditText is tested first because it is also a TextView. Checkable comes before Button
        // because check boxes and radio buttons are Buttons too.
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0)
                return null;
            if (view instanceof Checkable)
                return (((Checkable) view).isChecked() ? "(x) " : "( ) ") + text;
            if (view instanceof android.widget.Button)
                return "<" + text + ">";
            return text.toString();
        }
        // Only images with an id and a drawable are listed; the resource name is added when the
        // drawable was created from a resource.
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && view.getId() != View.NO_ID) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            return "[image" + (id > 0 ? " " + app.getResources().getResourceEntryName(id) : "") + "]";
        }
        return null;
    }

    private void print(String line) {
        if (out != null) {
            // One trailing newline is removed, because screen text already ends with one and
            // println adds another.
            out.println(line.endsWith("\n") ? line.substring(0, line.length() - 1) : line);
            out.flush();
        }
    }

    /**
     * Switches the phone off: closes the screens and the service, and ends the threads the app
     * started, as the end of its process would.
     */
    @SuppressWarnings("deprecation")
    public void close() {
        // Screens are closed from the top down; each is finished if needed and then taken through
        // pause, stop and destroy.
        for (int i = screens.size() - 1; i >= 0; i--) {
            Activity screen = screens.get(i).get();
            if (!screen.isDestroyed()) {
                if (!screen.isFinishing())
                    screen.finish();
                try {
                    screens.get(i).pause().stop().destroy();
                } catch (RuntimeException ignored) {
                    // a screen that was never resumed cannot be paused: it is gone all the same
                }
            }
        }
        screens.clear();
        if (service != null)
            stopService();
        // Threads started since construction are stopped with Thread.stop when any frame on their
        // stack belongs to the service, mwg or data packages. Other new threads keep running.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (threadsBefore.contains(thread) || thread == Thread.currentThread())
                continue;
            for (StackTraceElement frame : thread.getStackTrace()) {
                String name = frame.getClassName();
                if (name.startsWith("service.") || name.startsWith("mwg.") || name.startsWith("data.")) {
                    thread.stop();
                    break;
                }
            }
        }
    }
}
