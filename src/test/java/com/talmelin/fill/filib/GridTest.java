/*
 * Tests MMainActivity's picture grid against the content server's sample list. Tile 0 is Squares,
 * tile 1 is House and tile 2 carries the VIP badge. Tiles are found by RecyclerView child index,
 * which matches the adapter position once launchToGrid has waited for all children. One test swaps
 * in cutShortServer on the same port to break a download midway. The long-press tests pick entries
 * by calling the popup's click listener, which BarMenu forwards to the grid.
 */
package com.talmelin.fill.filib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.RecyclerView;

import com.talmelin.fill.filib.lib.ImgCash;
import com.talmelin.fill.filib.lib.dto.ImgItem;
import com.talmelin.fill.filib.ui.AppSplashActivity;
import com.talmelin.fill.filib.ui.MMainActivity;
import com.talmelin.fill.filib.ui.PathActivity;
import com.talmelin.fill.filib.ui.PayActivity;
import com.talmelin.fill.filib.ui.SharedActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

/** The picture grid, opening a picture, the long-press menu. */
public class GridTest extends AppTestBase {

    static View tile(MMainActivity main, int position) {
        return ((RecyclerView) main.findViewById(R.id.item_recycle)).getChildAt(position);
    }

    static ImageView image(MMainActivity main, int position) {
        return tile(main, position).findViewById(R.id.item_image);
    }

    /**
     * Runs 50 ms of the looper, then waits until each of the first three tiles hides its progress
     * bar; tests treat that as the preview being settled, whether it loaded or failed.
     */
    static void waitForPreviews(MMainActivity main) {
        idle(50);
        for (int i = 0; i < 3; i++) {
            View pb = tile(main, i).findViewById(R.id.item_pb);
            waitFor(() -> pb.getVisibility() == View.GONE);
        }
    }

    @Test
    public void gridShowsPreviewsBadgesAndBanner() {
        MMainActivity main = launchToGrid().get();
        waitForPreviews(main);
        for (int i = 0; i < 3; i++) {
            assertTrue(image(main, i).getDrawable() instanceof BitmapDrawable);
        }
        // Loading a preview also writes it to the cache under color/squares.
        assertTrue(cached("color/squares").isFile());
        assertEquals(View.GONE, tile(main, 0).findViewById(R.id.item_vip).getVisibility());
        assertEquals(View.VISIBLE, tile(main, 2).findViewById(R.id.item_vip).getVisibility());
        // For a non-subscriber the banner frame holds exactly one view, and the banner_a view is
        // shown and opens PayActivity.
        assertEquals(1, ((FrameLayout) main.findViewById(R.id.banner_view)).getChildCount());
        View bannerA = main.findViewById(R.id.banner_a);
        assertEquals(View.VISIBLE, bannerA.getVisibility());
        bannerA.performClick();
        assertEquals(PayActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void subscriberSeesNoBannerNorBadge() {
        // The flag is set before launch, so the grid is built with the user already subscribed.
        subscribe();
        MMainActivity main = launchToGrid().get();
        assertEquals(View.GONE, main.findViewById(R.id.banner_a).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.banner_view).getVisibility());
        assertEquals(View.GONE, tile(main, 2).findViewById(R.id.item_vip).getVisibility());
    }

    @Test
    public void failedPreviewShowsErrorImage() {
        // The server stops only after the launcher has handed over the grid's intent, so the list
        // still reaches the grid but every preview download fails.
        Intent intent = nextStarted(start(AppSplashActivity.class, null).get());
        server.stop();
        MMainActivity main = start(MMainActivity.class, intent).get();
        // Waits for tiles directly, because launchToGrid's own wait is not used here.
        waitFor(() -> tile(main, 0) != null);
        waitForPreviews(main);
        // getCreatedFromResId names the resource the drawable came from, which must be the error
        // image.
        assertEquals(R.drawable.err512, shadowOf(image(main, 0).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void tapOpensPictureAfterDownload() {
        MMainActivity main = launchToGrid().get();
        // The loading dialog shows while the picture downloads, and it is gone by the time
        // PathActivity has been started.
        tile(main, 0).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        Intent intent = nextStarted(main);
        assertFalse(loading.isShowing());
        assertEquals(PathActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("shapes/squares", ((ImgItem) intent.getSerializableExtra(PathActivity.SVG_ITEM)).file);
        // The intent carries the tapped item, whose file is shapes/squares, and the download is
        // kept gzipped under color/squares.json.gz.
        assertTrue(cached("color/squares.json.gz").length() > 0);
    }

    /** Answers every request on the port with a body that the connection cuts short, until closed. */
    static ServerSocket cutShortServer(int port) throws IOException {
        // Uses the default SSL server socket factory on the api_url port, the port the app
        // connects to.
        ServerSocket socket = SSLServerSocketFactory.getDefault().createServerSocket(port);
        new Thread(() -> {
            while (!socket.isClosed()) {
                // Serves one connection at a time; closing s right after the write ends the
                // response early.
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    // Skips the request headers, up to the blank line that ends them.
                    while (!in.readLine().isEmpty()) {
                    }
                    // The chunked body announces a chunk of 0x400, which is 1024 bytes, but sends
                    // only 10 before the socket closes, so the client sees the body end too soon.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n400\r\n0123456789".getBytes());
                } catch (Exception e) {
                    // the socket was closed, or the client went away
                }
            }
        }).start();
        return socket;
    }

    @Test
    public void downloadCutShortIsFetchedAgain() throws Exception {
        MMainActivity main = launchToGrid().get();
        // The normal server is stopped first because the cut-short server needs the same port.
        server.stop();
        try (ServerSocket cut = cutShortServer(port())) {
            tile(main, 0).performClick();
            // Waits for whatever the tap starts once the broken download is over.
            nextStarted(main);
        }
        // A body that was cut short leaves no cached file, so the next tap must download again.
        assertFalse(cached("color/squares.json.gz").exists());
        // Starts a fresh server on the port; @After stops this one.
        startServer();
        tile(main, 0).performClick();
        nextStarted(main);
        assertTrue(cached("color/squares.json.gz").length() > 0);
    }

    @Test
    public void vipTapSendsOnlyNonSubscribersToPay() {
        MMainActivity main = launchToGrid().get();
        // Tile 2 is the VIP picture: without the flag it leads to PayActivity, and once the flag
        // is set between the taps it opens PathActivity, which shows the flag is read at tap time.
        tile(main, 2).performClick();
        assertEquals(PayActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        subscribe();
        tile(main, 2).performClick();
        assertEquals(PathActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    static void longPressChoose(MMainActivity main, int position, int itemId) {
        // The long press shows BarMenu's PopupMenu, and the test picks an entry by calling its
        // listener with the item found in the inflated menu.
        tile(main, position).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void longPressClearsProgressAndShares() {
        MMainActivity main = launchToGrid().get();
        waitForPreviews(main);
        // Saved progress for House is written first, so the clear must remove both its progress
        // and its preview while leaving the Squares preview alone.
        new ImgCash(main).writeProgress("shapes/house", "{\"step\":[0]}");
        longPressChoose(main, 1, R.id.img_clear);
        assertFalse(cached("color/house").exists());
        assertFalse(cached("color/house.json").exists());
        assertTrue(cached("color/squares").exists());
        // Waits for the tiles to settle again after the clear before the share entry is chosen.
        waitForPreviews(main);
        longPressChoose(main, 1, R.id.img_share);
        Intent share = nextStarted(main);
        assertEquals(SharedActivity.class.getName(), share.getComponent().getClassName());
        // The share intent carries the item of the long-pressed tile, which is House.
        assertEquals("House", ((ImgItem) share.getSerializableExtra(SharedActivity.SVG_ITEM)).name);
    }
}
