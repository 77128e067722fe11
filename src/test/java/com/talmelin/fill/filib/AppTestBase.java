/*
 * Base for the app's Robolectric tests: before each test it starts a ContentServer that serves the
 * files under stubs/content on the port named in the api_url resource, and it stops that server
 * afterwards. Its helpers drive time explicitly: idle advances main-looper time, and waitFor
 * alternates idling with real sleeps so that background threads can finish. start, nextStarted and
 * launchToGrid chain activities the way the launcher does. The storage and file helpers use the
 * Robolectric application, so they see the same preferences and external files as the app.
 */
package com.talmelin.fill.filib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.fill.filib.lib.SpStorage;
import com.talmelin.fill.filib.ui.AppSplashActivity;
import com.talmelin.fill.filib.ui.MMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import contentserver.ContentServer;

/** Starts the stand-in content server and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ContentServer server;

    @Before
    public void startServer() throws Exception {
        // A new server is made for each test, and startServer is public so a test can call it
        // again after stopping the server; @After then stops whichever server is current.
        server = new ContentServer(new File("stubs/content"), port());
    }

    /** The content server's port, from the api_url resource. */
    public static int port() {
        return Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.api_url)).getPort();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs main-looper work until the condition holds; background tasks run on real threads. */
    public static void waitFor(BooleanSupplier condition) {
        // The limit is ten seconds of wall-clock time, because idle moves only the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The condition is checked first, so one that already holds returns without idling;
            // otherwise each round runs 20 ms of due main-looper tasks and then sleeps 10 ms of
            // real time for worker threads.
            idle(20);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The activity that the given one started next, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        // peek leaves the intent queued while waiting, and get then removes it, so a later call
        // sees only an activity started after this one.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // then runs what those steps posted.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle(20);
        return controller;
    }

    /** Launcher to the picture grid, as the user starts the app; waits for the tiles. */
    public static ActivityController<MMainActivity> launchToGrid() {
        // The launcher gets no intent, and its work runs until it starts the next activity, which
        // must be the grid.
        Intent main = nextStarted(start(AppSplashActivity.class, null).get());
        assertEquals(MMainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MMainActivity> grid = start(MMainActivity.class, main);
        RecyclerView rv = grid.get().findViewById(R.id.item_recycle);
        // The wait ends when every adapter item has a child view, so tiles can then be found by
        // child index.
        waitFor(() -> rv.getChildCount() == rv.getAdapter().getItemCount());
        return grid;
    }

    public static void subscribe() {
        // Writes the same preference key that PayTest reads as the purchase flag, so the app
        // treats the user as a subscriber without going through billing.
        new SpStorage(RuntimeEnvironment.getApplication()).put("is Purchase", true);
    }

    public static File cached(String name) {
        // Tests pass paths such as color/squares.json.gz and check them against what the app
        // writes in this directory.
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
    }
}
