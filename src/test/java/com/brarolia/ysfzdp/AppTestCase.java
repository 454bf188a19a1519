/*
 * Base for Robolectric tests that run the real app against a local backend stub. Before each test
 * it starts the stub on a free port and stores its address under KEY_BASE_URL, so activities
 * started afterwards send their requests there. Helpers start activities from intents, follow the
 * intent each screen starts next, step the main looper, and poll until answers from other threads
 * arrive. Every started activity is tracked and torn down after the test, then the stub and any
 * dropping socket are closed.
 */
package com.brarolia.ysfzdp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import backend.BackendStub;
import com.brarolia.ysfzdp.ui.activity.MainActivity;
import com.brarolia.ysfzdp.ui.activity.SettingActivity;
import com.brarolia.ysfzdp.utils.SpUtils;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the backend stand-in for each test and drives the app as its launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendStub backend;
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private ServerSocket dropping;

    @Before
    public void startBackend() throws Exception {
        // Port 0 lets the stub take any free port. The URL must be stored before the first
        // activity starts.
        backend = BackendStub.start(0);
        SpUtils.put("KEY_BASE_URL", backend.baseUrl());
    }

    @After
    public void stopAll() {
        // Activities go first so nothing is still using the stub when it stops.
        destroyAll();
        backend.stop();
        try {
            // Closing the socket makes accept throw, which ends the counting thread.
            if (dropping != null) dropping.close();
        } catch (IOException ignored) {
            // closing anyway
        }
    }

    /** Destroys every screen started so far, as a task that is cleared. */
    protected void destroyAll() {
        for (ActivityController<?> controller : controllers) {
            try {
                // Runs the remaining lifecycle steps in order; a screen the app has already
                // finished throws and is skipped.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished and destroyed by the app
            }
        }
        controllers.clear();
    }

    /** Points the app at a port that drops every connection, so requests fail; counts the requests to the given API path. */
    protected AtomicInteger dropConnections(String path) throws IOException {
        // Bound to loopback on a free port, with a backlog of 50.
        dropping = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        AtomicInteger count = new AtomicInteger();
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = dropping.accept()) {
                    // Only the first line is read, which for HTTP is the request line holding the
                    // method and path. The socket is then closed by try-with-resources without any
                    // reply, so the app's request fails.
                    String request = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream())).readLine();
                    if (request != null && request.contains(path)) count.incrementAndGet();
                } catch (IOException e) {
                    return;
                }
            }
        });
        // A daemon thread does not keep the JVM alive if the socket is never closed.
        thread.setDaemon(true);
        thread.start();
        // Replaces the stub's address, so only requests made after this call go to the dropping
        // port.
        SpUtils.put("KEY_BASE_URL", "http://127.0.0.1:" + dropping.getLocalPort() + "/");
        return count;
    }

    /** Waits a moment of real time, then tells whether nothing more was asked. */
    protected void assertQuiet(BooleanSupplier sameAsBefore) {
        // Steps the looper for half a second of wall time, so that retries or timers can fire
        // before the check.
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) idle();
        org.junit.Assert.assertTrue("requests went on", sameAsBefore.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup drives create, start, resume and visible. The controller is kept so stopAll
            // can tear the screen down.
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
            controllers.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The launcher's intent for this app. */
    protected <T extends Activity> T launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(intent);
    }

    /** Opens the screen that the given one started last. */
    protected <T extends Activity> T next(Activity from) {
        // Consumes the recorded intent, so each started screen can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    /** Runs what is due on the main looper, frames included. */
    protected void idle() {
        // Advances the looper clock by 20 ms and runs everything that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Reads a private field of the app's code. */
    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, as requests answer from other threads. */
    protected void waitFor(BooleanSupplier condition) {
        // Ten seconds of wall time. Each round steps the looper, then sleeps 10 ms so background
        // threads can post their results.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks past the guard against double taps. */
    protected void click(View view) {
        // Moves the looper clock on by a second first, so a click soon after the previous one is
        // not dropped as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /**
     * Sets the text directly, without focus or key events; text watchers on the field still run.
     */
    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Opens the settings screen from the mine tab. */
    protected SettingActivity openSettings(MainActivity main) {
        click(main.findViewById(R.id.tab_mine));
        click(main.findViewById(R.id.mine_setting));
        return next(main);
    }

    /** Logs in through the login screen that the launcher leads to; returns the main screen. */
    protected MainActivity login(String account, String password) {
        // launch returns the launcher screen, and next follows it to the login screen it started.
        Activity login = next(launch());
        type(login, R.id.account_et, account);
        type(login, R.id.password_et, password);
        click(login.findViewById(R.id.login_tv));
        // The login screen finishes after a successful login; next then opens the screen it
        // started.
        waitFor(login::isFinishing);
        return next(login);
    }
}
