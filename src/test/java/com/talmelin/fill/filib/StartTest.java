/*
 * Checks start-up from the launcher to the picture list. The list comes from the local content
 * server and is cached as jdb/list_dat.json. With no network the splash screen toasts and closes,
 * and a cached list still shows when the server is unchanged or stopped. Malformed server data
 * together with an empty cache opens an empty grid. The server and port() come from AppTestBase.
 */
package com.talmelin.fill.filib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.fill.filib.lib.api.CashFile;
import com.talmelin.fill.filib.ui.AppSplashActivity;
import com.talmelin.fill.filib.ui.MMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import contentserver.ContentServer;

/** Start from the launcher and update the list. Also the README's start command. */
public class StartTest extends AppTestBase {

    /**
     * Reads only the RecyclerView's attached children, so items scrolled off screen are missed.
     * Each name ends with a newline, so an empty list gives "".
     */
    static String names(MMainActivity main) {
        RecyclerView rv = main.findViewById(R.id.item_recycle);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.append(((TextView) rv.getChildAt(i).findViewById(R.id.item_name)).getText()).append('\n');
        }
        return names.toString();
    }

    @Test
    public void launcherDownloadsListAndOpensGrid() {
        MMainActivity main = launchToGrid().get();
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + "\nPictures:\n" + names(main));
        assertEquals("Squares\nHouse\nFish\n", names(main));
        assertTrue(cached("jdb/list_dat.json").isFile());
    }

    @Test
    public void noNetworkToastsAndCloses() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the splash screen see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppSplashActivity splash = start(AppSplashActivity.class, null).get();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unchangedTimeOrServerDownKeepsCachedList() throws IOException {
        launchToGrid();
        CashFile cashFile = new CashFile(RuntimeEnvironment.getApplication());
        // Overwrites the cache written by the first launch; the next two launches show "Kept"
        // instead of the server's three names.
        cashFile.writeJson(cached("jdb/list_dat.json"),
                "[{\"items\":[{\"name\":\"Kept\",\"file\":\"shapes/squares\",\"vip\":false}]}]");
        assertEquals("Kept\n", names(launchToGrid().get()));
        // With the server down, the list still comes from the cache.
        server.stop();
        assertEquals("Kept\n", names(launchToGrid().get()));
    }

    @Test
    public void malformedTimeAndEmptyListOpenEmptyGrid() throws Exception {
        File root = Files.createTempDirectory("content").toFile();
        new File(root, "resource").mkdir();
        // "{" is truncated JSON, so parsing this file fails.
        Files.write(new File(root, "resource/pictures_.json").toPath(), "{".getBytes());
        server.stop();
        // Restarts on the same port, serving a temporary root that holds only the broken file.
        server = new ContentServer(root, port());
        CashFile cashFile = new CashFile(RuntimeEnvironment.getApplication());
        // An empty cached list file; together with the broken server data, the grid opens with no
        // items.
        cashFile.writeJson(new File(cashFile.getAlbumStorageDir("jdb"), "list_dat.json"), "");
        assertEquals("", names(launchToGrid().get()));
    }
}
