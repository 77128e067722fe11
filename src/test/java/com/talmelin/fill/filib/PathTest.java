/*
 * Opens the Squares picture in PathActivity from the grid and drives it with touches given in
 * picture coordinates, then checks the saved progress, the colour circles, the hint controls and
 * the activities started. tap converts a picture point to view pixels using the same fit the
 * picture has on screen. touch and pinch build raw multi-finger events for zooming and panning.
 * openPath creates the surface by hand, as the platform would. Progress is read back from
 * color/squares.json after pause or leave, as an ordered list of coloured block numbers.
 */
package com.talmelin.fill.filib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmelin.fill.filib.lib.ImgCash;
import com.talmelin.fill.filib.lib.SpStorage;
import com.talmelin.fill.filib.ui.MMainActivity;
import com.talmelin.fill.filib.ui.PathActivity;
import com.talmelin.fill.filib.ui.PayActivity;
import com.talmelin.fill.filib.ui.SharedActivity;
import com.talmelin.fill.filib.ui.path.PathView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.GZIPOutputStream;

/**
 * Colouring, kept progress, hints and leaving a picture, on the sample "Squares": red blocks 0
 * (20..90, 20..90) and 3 (110..180, 110..180), blue blocks 1 (110..180, 20..90) and 2 (20..90,
 * 110..180), on a 200x200 picture.
 */
public class PathTest extends AppTestBase {
    /**
     * The grid is launched once per test and reused, so repeated openSquares calls return to the
     * same grid, and grid.pause().resume() can refresh it.
     */
    private ActivityController<MMainActivity> grid;

    /** Opens the first tile from the grid, with the surface that the platform would create. */
    ActivityController<PathActivity> openSquares() {
        // A test that launched the grid itself, to prepare files before opening, keeps that grid.
        if (grid == null) {
            grid = launchToGrid();
        }
        return openFrom(grid);
    }

    static ActivityController<PathActivity> openFrom(ActivityController<MMainActivity> grid) {
        GridTest.tile(grid.get(), 0).performClick();
        return openPath(nextStarted(grid.get()));
    }

    static ActivityController<PathActivity> openPath(Intent intent) {
        ActivityController<PathActivity> path = start(PathActivity.class, intent);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((PathView) path.get().findViewById(R.id.path_view)).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks while handling
        // surfaceCreated does not disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        return path;
    }

    /** A tap at a point of the picture, as fitted to the view. */
    static void tap(PathActivity activity, float x, float y) {
        PathView view = activity.findViewById(R.id.path_view);
        // s fits the 200x200 picture into the view and the offsets centre it; a 400x600 view, for
        // example, gives s = 2 and offsets (0, 100), so picture point (55, 55) becomes view point
        // (110, 210).
        float w = view.getWidth(), h = view.getHeight(), s = Math.min(w / 200, h / 200);
        tapView(view, x * s + (w - 200 * s) / 2, y * s + (h - 200 * s) / 2);
    }

    static void tapView(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart make a short tap rather than a drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static View circle(PathActivity activity, int index) {
        return ((LinearLayout) activity.findViewById(R.id.ca_colors)).getChildAt(index);
    }

    static String progress() throws Exception {
        // Progress is read as text, and tests look for the step array within it.
        return new String(Files.readAllBytes(cached("color/squares.json").toPath()));
    }

    /** The sample's red (#E53935), as kept in an RGB_565 preview. */
    static boolean isRed(int pixel) {
        // #E53935 has red 229, green 57 and blue 53; RGB_565 drops the low bits, so the check uses
        // ranges rather than equality.
        return Color.red(pixel) > 200 && Color.green(pixel) < 80 && Color.blue(pixel) < 80;
    }

    static void leave(ActivityController<PathActivity> path) {
        // Presses back, then runs the rest of the lifecycle so that what the activity writes on
        // the way out, the progress and the preview, is on disk before the test reads it.
        path.get().findViewById(R.id.color_bt_back_a).performClick();
        path.pause().stop().destroy();
    }

    @Test
    public void colouringFollowsSelectedColourToTheEnd() throws Exception {
        ActivityController<PathActivity> path = openSquares();
        PathActivity a = path.get();
        // There are two circles, red at index 0 and blue at index 1, and red starts selected.
        assertEquals(2, ((LinearLayout) a.findViewById(R.id.ca_colors)).getChildCount());
        tap(a, 145, 55);   // blue block, red selected: nothing
        tap(a, 100, 100);  // outside every block: nothing
        tap(a, 55, 55);
        tap(a, 145, 145);  // last red block: red runs out, blue is selected
        assertEquals(View.GONE, circle(a, 0).getVisibility());
        assertEquals(View.VISIBLE, circle(a, 1).getVisibility());
        tap(a, 145, 55);
        // With three of four blocks coloured, nothing has been started yet.
        assertNull(shadowOf(a).peekNextStartedActivity());
        tap(a, 55, 145);
        // Colouring the last block opens SharedActivity and finishes this activity.
        assertEquals(SharedActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        path.pause();
        // Blocks are saved in the order they were coloured, not by block number.
        assertTrue(progress().contains("\"step\":[0,3,1,2]"));
    }

    static MotionEvent touch(long t, int action, float... xy) {
        // xy holds one x, y pair per finger, and pointer ids are the finger indexes 0 to n-1.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Passes n pointers with their properties and coordinates, a touchscreen source, and no
        // meta state, buttons or flags.
        return MotionEvent.obtain(0, t, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** Two fingers around the view centre, from a distance of 2 * from apart to 2 * to. */
    static long pinch(View v, int from, int to) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        // Each finger moves 10 px per step, outward when to > from; the loop runs d from from +
        // step up to to, so pinch(v, 100, 300) sends 20 moves and ends 600 px apart, three times
        // the starting 200.
        int step = to > from ? 10 : -10;
        long t = 0;
        v.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cx - from, cy));
        // The second finger, at pointer index 1, goes down; the index is packed into the action
        // above ACTION_POINTER_INDEX_SHIFT.
        v.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - from, cy, cx + from, cy));
        for (int d = from + step; d != to + step; d += step) {
            v.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_MOVE, cx - d, cy, cx + d, cy));
        }
        // Finger 1 lifts first, at the final spread, and then finger 0 lifts.
        v.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - to, cy, cx + to, cy));
        v.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_UP, cx - to, cy));
        // Returns the last event time so that a following gesture continues the same timeline.
        return t;
    }

    /** Pinch out threefold around the view centre, then drag by (-240, -240). */
    static void pinchAndDrag(View v) {
        float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
        long t = pinch(v, 100, 300);
        // A single finger then moves from the centre up and to the left, 20 px per step, until it
        // is 240 px off on each axis.
        v.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_DOWN, cx, cy));
        for (int d = 20; d <= 240; d += 20) {
            v.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_MOVE, cx - d, cy - d));
        }
        v.dispatchTouchEvent(touch(t += 10, MotionEvent.ACTION_UP, cx - 240, cy - 240));
    }

    @Test
    public void pinchZoomsAndDragPans() throws Exception {
        ActivityController<PathActivity> path = openSquares();
        PathView view = path.get().findViewById(R.id.path_view);
        tap(path.get(), 100, 55);  // a gap between blocks, before the zoom
        pinchAndDrag(view);
        // With fitted scale s, and assuming the zoom is about the centre and the drag moves the
        // picture one to one, this view point now shows picture point (100 + 80/s, 85 + 80/s); s =
        // 2 gives (140, 125), which is inside red block 3.
        tap(path.get(), 100, 55);
        path.pause();
        // Only block 3 is coloured, because the first tap fell between blocks.
        assertTrue(progress().contains("\"step\":[3]"));
    }

    @Test
    public void tappingCircleSelectsItsColour() throws Exception {
        ActivityController<PathActivity> path = openSquares();
        // Circle 1 selects blue, so the tap on blue block 1 colours it and the tap on red block 0
        // does not.
        circle(path.get(), 1).performClick();
        tap(path.get(), 145, 55);
        tap(path.get(), 55, 55);
        path.pause();
        assertTrue(progress().contains("\"step\":[1]"));
    }

    @Test
    public void progressIsKeptReplayedAndShownInGrid() throws Exception {
        ActivityController<PathActivity> path = openSquares();
        tap(path.get(), 55, 55);
        leave(path);
        assertTrue(progress().contains("\"step\":[0]"));
        // The preview is kept at picture coordinates: it is red where block 0 is and white in the
        // uncoloured block 1.
        Bitmap preview = BitmapFactory.decodeStream(new java.io.FileInputStream(cached("color/squares")));
        assertTrue(isRed(preview.getPixel(55, 55)));
        assertEquals(Color.WHITE, preview.getPixel(145, 55));

        path = openSquares();
        tap(path.get(), 145, 145);  // one red block was left after the replay
        // Block 0 came back from the saved progress, so filling block 3 uses up red and its circle
        // hides.
        assertEquals(View.GONE, circle(path.get(), 0).getVisibility());
        leave(path);

        // Pausing and resuming the grid makes it show tile 0's new preview, now with block 3 red
        // as well.
        grid.pause().resume();
        GridTest.waitForPreviews(grid.get());
        ImageView image = GridTest.image(grid.get(), 0);
        assertTrue(isRed(((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(145, 145)));

        // Clearing from the long-press menu drops the saved progress of Squares, so after
        // reopening, block 0 is blank again.
        GridTest.longPressChoose(grid.get(), 0, R.id.img_clear);
        GridTest.waitForPreviews(grid.get());
        path = openSquares();
        tap(path.get(), 145, 145);  // uncoloured again: red still has a block left
        assertEquals(View.VISIBLE, circle(path.get(), 0).getVisibility());
    }

    @Test
    public void hintSpendsOneAndZoomsToABlockOfTheSelectedColour() throws Exception {
        ActivityController<PathActivity> path = openSquares();
        PathActivity a = path.get();
        TextView num = a.findViewById(R.id.light_num);
        // Without a stored count the hint counter shows 50, and each search spends one.
        assertEquals("50", num.getText().toString());
        a.findViewById(R.id.bt_light_search).performClick();
        assertEquals("49", num.getText().toString());
        // 1100 ms of looper time lets the hint's zoom finish before the picture is tapped.
        idle(1100);
        PathView view = a.findViewById(R.id.path_view);
        // The view's centre now lies on the block the hint zoomed to; the saved [0,3] shows that
        // this tap coloured block 0.
        tapView(view, view.getWidth() / 2f, view.getHeight() / 2f);
        tap(a, 145, 145);  // after the zoom this lands outside the picture
        for (int i = 0; i < 3; i++) {
            // pinch(300, 90) ends 180 px apart from 600, a factor of 0.3, and three of them make
            // 0.027; the next tap uses tap's fitted mapping, so the test relies on zoom stopping
            // at the fitted size.
            pinch(view, 300, 90);  // 0.3 each time: back to the fitted picture
        }
        tap(a, 145, 145);
        path.pause();
        assertTrue(progress().contains("\"step\":[0,3]"));
    }

    @Test
    public void cutShortPictureShowsErrorAndCloses() throws Exception {
        grid = launchToGrid();
        // Writes a valid gzip of the sample's JSON, cut to half its length, at the path where the
        // download is cached.
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(Files.readAllBytes(Paths.get("stubs/content/resource/shapes/squares.json")));
        }
        cached("color").mkdirs();
        Files.write(cached("color/squares.json.gz").toPath(), Arrays.copyOf(gz.toByteArray(), gz.size() / 2));
        GridTest.tile(grid.get(), 0).performClick();
        // The platform skips onStart and onResume of an activity that finishes in onCreate.
        PathActivity a = Robolectric.buildActivity(PathActivity.class, nextStarted(grid.get())).create().get();
        // The picture fails to load, so an error toast appears and the activity finishes inside
        // onCreate.
        assertEquals(a.getString(R.string.error_load), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void brokenProgressKeepsOnlyStepsOfThePicture() throws Exception {
        grid = launchToGrid();
        ImgCash cash = new ImgCash(RuntimeEnvironment.getApplication());
        // Empty progress must not stop the picture from opening or from saving new steps.
        cash.writeProgress("shapes/squares", "");
        ActivityController<PathActivity> path = openSquares();
        tap(path.get(), 55, 55);
        leave(path);
        assertTrue(progress().contains("\"step\":[0]"));
        // 9 names no block of the four-block sample, so only 3 survives the reopen and save.
        cash.writeProgress("shapes/squares", "{\"step\":[9,3]}");
        leave(openSquares());
        assertTrue(progress().contains("\"step\":[3]"));
    }

    @Test
    public void surfaceGoneBeforeAnyDrawingKeepsPicture() {
        grid = launchToGrid();
        GridTest.tile(grid.get(), 0).performClick();
        // Started without openPath, so surfaceCreated never runs and the surface goes away before
        // anything is drawn.
        PathActivity a = start(PathActivity.class, nextStarted(grid.get())).get();
        PathView view = a.findViewById(R.id.path_view);
        view.surfaceDestroyed(view.getHolder());
        assertFalse(a.isFinishing());
    }

    @Test
    public void emptyHintsOfferVideoDialog() {
        // Leaves one hint before the picture opens.
        new SpStorage(RuntimeEnvironment.getApplication()).put("total fill", 1);
        PathActivity a = openSquares().get();
        View search = a.findViewById(R.id.bt_light_search);
        // Spending the last hint hides the count and shows the plus sign.
        search.performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.light_plus).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.light_num).getVisibility());
        // With no hints left, search opens the video dialog.
        search.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Playing the video closes the dialog and grants one hint; light_no_video shows and later
        // hides by itself, which waitFor covers.
        dialog.findViewById(R.id.bt_play_video).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("1", ((TextView) a.findViewById(R.id.light_num)).getText().toString());
        View noVideo = a.findViewById(R.id.light_no_video);
        assertEquals(View.VISIBLE, noVideo.getVisibility());
        waitFor(() -> noVideo.getVisibility() == View.GONE);

        // One click spends the granted hint and the next opens the dialog again, whose bt_bue
        // button leads to PayActivity.
        search.performClick();
        search.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_bue).performClick();
        assertEquals(PayActivity.class.getName(), nextStarted(a).getComponent().getClassName());
        // The dialog's close button only closes it.
        search.performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.bt_close_play_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void subscriberSearchesForFree() {
        subscribe();
        PathActivity a = openSquares().get();
        // Subscribers see no plus sign.
        assertEquals(View.GONE, a.findViewById(R.id.light_plus).getVisibility());
        a.findViewById(R.id.bt_light_search).performClick();
        // The count reads 50 either because it was stored as 50 or because it is absent and 50 is
        // the default; the latest dialog is not showing, so no video dialog opened.
        assertEquals(50, (int) new SpStorage(a).getInt("total fill", 50));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void idleHintIconAnimates() {
        PathActivity a = openSquares().get();
        ImageView icon = a.findViewById(R.id.light_vertical_img);
        // Polls for up to 20 s of real time, advancing the looper 100 ms and sleeping 100 ms each
        // round, until the icon becomes an AnimationDrawable.
        long end = System.currentTimeMillis() + 20000;
        while (!(icon.getDrawable() instanceof AnimationDrawable) && System.currentTimeMillis() < end) {
            idle(100);
            SystemClock.sleep(100);
        }
        // Once the animation is in place it is running and the hint count is hidden.
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        assertEquals(View.GONE, a.findViewById(R.id.light_num).getVisibility());
    }

    @Test
    public void backLeavesPicture() {
        PathActivity a = openSquares().get();
        // Back finishes the activity without starting another, unlike colouring the last block.
        a.findViewById(R.id.color_bt_back_a).performClick();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
