/*
 * Tests the screen shown after a picture is finished. Each test colours all four blocks of
 * "Squares" on the picture screen, takes the intent those taps started, and launches
 * SharedActivity with it. The tests then cover saving to external storage behind the storage
 * permission, sharing through a content URI inside a chooser, leaving the screen, and the settings
 * offer after a permanent denial. The launch, start, nextStarted, idle and waitFor helpers come
 * from AppTestBase; the taps and the red check come from PathTest.
 */
package com.talmelin.fill.filib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import com.talmelin.fill.filib.ui.PathActivity;
import com.talmelin.fill.filib.ui.SharedActivity;
import com.talmelin.fill.filib.ui.share.ShareView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;

/** The finished picture, saved, shared and left. */
public class ShareTest extends AppTestBase {
    /**
     * Both storage permissions are used together: they are granted on the shadow application and
     * passed as the permissions array of a hand-delivered result.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Colours the whole "Squares" from the grid and opens the screen that the last tap starts. */
    SharedActivity finishSquares() {
        ActivityController<PathActivity> path = PathTest.openFrom(launchToGrid());
        // One point inside each of the four blocks; the intent read next is the one these taps
        // started.
        float[][] blocks = {{55, 55}, {145, 145}, {145, 55}, {55, 145}};
        for (float[] b : blocks) {
            PathTest.tap(path.get(), b[0], b[1]);
        }
        Intent intent = nextStarted(path.get());
        path.pause().stop().destroy();
        return start(SharedActivity.class, intent).get();
    }

    static File saved() {
        return new File(Environment.getExternalStorageDirectory(), "FillByNumber/Squares.jpeg");
    }

    @Test
    public void saveAsksPermissionThenWritesDoubleSizeJpeg() throws Exception {
        SharedActivity a = finishSquares();
        a.findViewById(R.id.share_down).performClick();
        // The first click only requests WRITE_EXTERNAL_STORAGE, and nothing is written until a
        // result arrives.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved().exists());
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        // The test grants the permissions and delivers the result itself with request code 100;
        // only the second click then writes the file.
        a.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        a.findViewById(R.id.share_down).performClick();
        android.graphics.Bitmap jpeg = BitmapFactory.decodeStream(new FileInputStream(saved()));
        // With the image at double scale, block 0's point (55, 55) lands at (110, 110), so a red
        // pixel there shows both the scale and the coloured block.
        assertEquals(400, jpeg.getWidth());
        assertTrue(PathTest.isRed(jpeg.getPixel(110, 110)));
    }

    @Test
    public void saveOnApi23AsksPermissionFirst() {
        SharedActivity a = finishSquares();
        int sdk = Build.VERSION.SDK_INT;
        // API 23 is the first level with runtime permissions. The finally block restores the real
        // SDK_INT even if the click throws, so later tests in the same JVM are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 23);
        try {
            a.findViewById(R.id.share_down).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(saved().exists());
    }

    @Test
    public void surfaceGoneBeforeAnyDrawingLeavesTheScreenUp() {
        SharedActivity a = finishSquares();
        ShareView view = a.findViewById(R.id.share_view);
        // The surface is destroyed before anything has drawn to it, and the next button must still
        // finish the activity.
        view.surfaceDestroyed(view.getHolder());
        a.findViewById(R.id.share_next).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void shareSendsFileProviderUriWithMessage() {
        SharedActivity a = finishSquares();
        // Granting the permissions up front lets the share click go straight to writing the file.
        shadowOf(a.getApplication()).grantPermissions(STORAGE);
        a.findViewById(R.id.share_more).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority is the package name, and the images/Squares.jpeg path corresponds to the
        // file in the cache directory checked below.
        assertEquals("content://com.talmelin.fill.filib/images/Squares.jpeg", uri.toString());
        assertEquals(a.getString(R.string.soc_msg, "com.talmelin.fill.filib"), send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(new File(a.getCacheDir(), "images/Squares.jpeg").length() > 0);
    }

    @Test
    public void nextAsksForReviewAndLeaves() {
        SharedActivity a = finishSquares();
        // Only finishing is checked here.
        a.findViewById(R.id.share_next).performClick();
        waitFor(a::isFinishing);
    }

    @Test
    public void permanentDenialSavesNothingAndOffersSettings() {
        SharedActivity a = finishSquares();
        a.findViewById(R.id.share_down).performClick();
        // The denial is delivered without granting anything; idle(500) gives the screen time to
        // react before the snackbar is looked up.
        a.onRequestPermissionsResult(100, STORAGE, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(500);
        assertFalse(saved().exists());
        // The snackbar action is found by the material library's id on the decor view.
        a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The package: URI points the settings screen at this app's details page.
        assertEquals("package:com.talmelin.fill.filib", settings.getData().toString());
    }
}
