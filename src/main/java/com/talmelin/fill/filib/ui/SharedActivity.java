/*
 * Shows a finished picture and lets the user save it, share it or move on. onCreate takes the
 * ImgItem passed under SVG_ITEM, and loadSVG reads its cached JSON and compiles it into an
 * ImgEntity for the ShareView. When saved progress exists, loadSVG also hands the recorded steps
 * to the view for replay. The download and share buttons both pass through
 * testPermissionExtStorage first, then render the entity to a JPEG: download writes into the
 * external folder from fileDir, and share writes into the cache folder that shareImage then
 * exposes through FileProvider. The next button runs the Play in-app review flow and leaves the
 * screen once that flow completes or fails.
 */
package com.talmelin.fill.filib.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.talmelin.fill.filib.R;
import com.talmelin.fill.filib.lib.ImgCash;
import com.talmelin.fill.filib.lib.JsonSVG;
import com.talmelin.fill.filib.lib.SpKey;
import com.talmelin.fill.filib.lib.dto.ImgItem;
import com.talmelin.fill.filib.lib.dto.SaveProgress;
import com.talmelin.fill.filib.lib.dto.SvgEntityN;
import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.ui.share.DialogPreRating;
import com.talmelin.fill.filib.ui.share.DialogSKU;
import com.talmelin.fill.filib.ui.share.ShareView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SharedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which callers must put a Serializable ImgItem; onCreate reads the
     * extras unconditionally, so launching without it fails at start.
     */
    public static final String SVG_ITEM = "svg item name";
    private ShareView shareView;
    private View savedProgressBar;
    private ImgEntity imgEntity;
    private ImgItem imgItem;
    private SaveProgress saveProgress;
    private ReviewManager manager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // The item must be set before loadSVG, which reads its file, and before the save actions,
        // which name the JPEG after it.
        imgItem = (ImgItem) getIntent().getExtras().getSerializable(SVG_ITEM);
        shareView = findViewById(R.id.share_view);

        init();
        // loadSVG needs shareView found above; the review manager is only used on a later click,
        // so creating it last is enough.
        loadSVG();
        manager = ReviewManagerFactory.create(this);
    }

    private void init() {
        findViewById(R.id.share_down).setOnClickListener(this);
        findViewById(R.id.share_more).setOnClickListener(this);
        findViewById(R.id.share_next).setOnClickListener(this);
        savedProgressBar = findViewById(R.id.save_pb);
    }

    private void loadSVG() {
        try {
            ImgCash imgCash = new ImgCash(this);
            SvgEntityN svgEntity;
            Gson gson = new Gson();
            // The picture's JSON is cached under imgItem.file; Gson maps it to SvgEntityN and
            // JsonSVG compiles that into the entity the view draws and the save actions render.
            svgEntity = gson.fromJson(imgCash.readStringJson(imgItem.file), SvgEntityN.class);
            JsonSVG compileSVG = new JsonSVG();
            imgEntity = compileSVG.compileWrapper(svgEntity, false);

            shareView.setImgEntity(imgEntity);
            // A fresh SaveProgress is kept when no progress file exists, and the view then shows
            // the picture with no replay list.
            saveProgress = new SaveProgress();
            String progressJson = imgCash.readProgress(imgItem.file);
            if (progressJson != null)
                try {
                    // Any failure while parsing or applying the progress is swallowed here and
                    // leaves the picture shown without replay; the outer catches cover only IO
                    // errors from reading the files.
                    saveProgress = gson.fromJson(progressJson, SaveProgress.class);
                    shareView.setStepList(saveProgress.getStep());
                    int blockCount = imgEntity.getBlocks().size();
                    // Step size shrinks as the picture grows: 60 blocks give 3 / 60 = 0.05; with
                    // zero blocks, float division yields Infinity rather than throwing.
                    float step = 3f / blockCount;
                    shareView.setStep(step);
                    shareView.setSleep(12);
                } catch (Exception ignored) {
                }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Both storage actions wait on testPermissionExtStorage; when it has to ask, it returns
        // false and this tap does nothing, so the user taps again after granting. btn_close and
        // btn_pay are not registered in init, so they reach here only from views given this
        // activity as listener.
        int id = view.getId();
        if (id == R.id.share_down) {
            if (testPermissionExtStorage())
                saveImg();
        } else if (id == R.id.share_more) {
            if (testPermissionExtStorage()) {
                saveInCache();
                shareImage();
            }
        } else if (id == R.id.share_next) {
            nextStep();
        } else if (id == R.id.btn_close) {
            onBackPressed();
        } else if (id == R.id.btn_pay) {
            startActivity(new Intent(SharedActivity.this, PayActivity.class));
            finish();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // ShareView's own resume and pause follow the activity lifecycle; the null check covers a
        // layout without share_view.
        if (shareView != null)
            shareView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shareView != null)
            shareView.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 100 is the request code passed by testPermissionExtStorage, so results of any other
        // request are ignored here.
        if (requestCode != 100)
            return;
        for (int r = 0; r < permissions.length; r++) {
            if (permissions[r].equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (grantResults[r] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(
                        this,
                        "Доступ предоставлен, спасибо.",
                        Toast.LENGTH_LONG).show();
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // After a denial, a false rationale answer means the system will not
                        // prompt again, so the only route left is the app's settings page, offered
                        // through the snackbar action.
                        if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Snackbar snackbar = Snackbar.make(shareView, R.string.save_permission, Snackbar.LENGTH_LONG);
                            snackbar.setAction(R.string.share_setting, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    openSettings(v);
                                }
                            });
                            snackbar.show();
                        }
                    }
                }
            }
        }
    }

    public void openSettings(View v) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI tells the settings screen which app's details page to open.
        i.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(i);
    }

    private boolean testPermissionExtStorage() {
        // Runtime permissions start at API 23; below it the install-time grant holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // Write and read access are requested together, but onRequestPermissionsResult
                // acts only on the write result.
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    100);
                return false; // no permission
            } else {
                createExtStorageDir();
                return true; // permission ok

            }
        } else {
            createExtStorageDir();
            return true; // ok
        }
    }


    /**
     * Only the last path segment is created, as mkdir makes no missing parents; false comes back
     * only when an exception is thrown.
     */
    public Boolean createExtStorageDir() {
        File storageDir;
        try {
            storageDir = new File(fileDir());
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private String fileDir() {
        String pathExt = Environment.getExternalStorageDirectory().getAbsolutePath();
        String dir = getString(R.string.ext_file_dir);
        // The resource string is appended with no separator, so it must begin with a slash: a
        // value such as "/Pictures" yields the external root followed by /Pictures.
        return new File(pathExt + dir).getAbsolutePath();
    }


    private void saveImg() {
        try {
            // The entity is rendered to a bitmap and written as JPEG at quality 95 under the
            // item's name, so saving the same picture again overwrites the earlier file.
            final Bitmap imageBitmap = new JsonSVG().getPreviewBitmap(imgEntity,
                true);
            File file = new File(fileDir() + "/" + imgItem.name + ".jpeg");
            FileOutputStream fos = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the same JPEG into cache/images; shareImage rebuilds that exact path, so this must
     * run first and both must keep the same folder and file name.
     */
    private void saveInCache() {
        try {
            final Bitmap imageBitmap = new JsonSVG().getPreviewBitmap(imgEntity,
                true);
            final File cachePath = new File(getCacheDir(), "images");
            cachePath.mkdirs();
            File file = new File(cachePath, imgItem.name + ".jpeg");
            FileOutputStream fos = new FileOutputStream(file);
            imageBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void shareImage() {
        final File cachePath = new File(getCacheDir(), "images");
        File file = new File(cachePath, imgItem.name + ".jpeg");
        Log.d("lol", file.getName());
        final String AUTHORITY = getPackageName();
        // FileProvider serves only files under paths configured for this authority, here the
        // package name, and throws IllegalArgumentException for a file outside them.
        final Uri contentUri = FileProvider.getUriForFile(SharedActivity.this, AUTHORITY, file);
        if (contentUri != null) {
            final Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            // The read grant lets the receiving app open the content URI without any storage
            // permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);

            shareIntent.putExtra(Intent.EXTRA_TEXT,
                String.format(getResources().getString(R.string.soc_msg), AUTHORITY));

            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_intent_title)));
        } else {
            Log.d("lol", "No share URI");
        }
    }

    private void nextStep() {
        // The next button always goes through the review flow, which leaves the screen through
        // shareFinish on both success and failure.
        requestReview();
    }

    private void rate() {
        // When the rating flag is already stored, the screen closes at once; otherwise the
        // pre-rating dialog closes it through its hide callback.
        if (storage.getBoolean(SpKey.IS_RATING, false)) {
            onBackPressed();
            return;
        }
        DialogPreRating dialogPreRating = new DialogPreRating();
        dialogPreRating.setBaseActivity(this);
        dialogPreRating.setiDialogPreRating(new DialogPreRating.IDialogPreRating() {
            @Override
            public void hide() {
                shareFinish();
            }
        });
        dialogPreRating.show(getSupportFragmentManager(), "Rate");
    }

    private void requestReview() {
        // requestReviewFlow fetches a ReviewInfo asynchronously; only a successful result can be
        // passed to launchReviewFlow, and a failure goes straight to leaving.
        manager
            .requestReviewFlow()
            .addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    Log.d("lol", "isSuccessful");
                    launchReview(task.getResult());
                } else {
                    Log.d("lol", "NO");
                    shareFinish();
                }
            });

    }

    private void launchReview(ReviewInfo reviewInfo) {

        // The launch task completes whether or not a review card was shown, so completion alone is
        // the signal to move on.
        manager.launchReviewFlow(this, reviewInfo)
            .addOnCompleteListener(task -> {
                shareFinish();
            });

    }

    private void sku() {
        // When billingValue reports the SKU, the screen closes; otherwise DialogSKU opens with
        // this activity as both of its arguments.
        if (billingValue.isSKU()) {
            onBackPressed();
            return;
        }
        DialogSKU dialogSKU = new DialogSKU(this, this);
        dialogSKU.show();
    }

    private void shareFinish() {
        onBackPressed();
    }

}
