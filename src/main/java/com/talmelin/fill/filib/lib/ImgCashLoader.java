/*
 * Loads one preview off the UI thread through ImgCash.readPreviewFile, which may download it, and
 * shrinks it to at most 500 px wide. On the UI thread it shows the image, or an error drawable,
 * only if the ImageView's tag still equals the position given at construction, so a view reused
 * for another item is left alone. The caller must set Integer tags on the ImageView, and on the
 * progress view if one is passed, then call execute with the picture name as the first argument.
 */
package com.talmelin.fill.filib.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.talmelin.fill.filib.R;

import java.io.IOException;

public class ImgCashLoader  extends AsyncTask<String, Void, Void> {

    private Context context;
    private ImageView imageView;
    private View progressBar;
    /**
     * Compared with the views' tags after loading to detect reuse.
     */
    private int position;
    /**
     * Set in doInBackground and read in onPostExecute; it stays null on any failure.
     */
    private Bitmap bitmap;

    public ImgCashLoader(Context context, ImageView imageView, View progressBar, int position) {
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.position = position;
    }

    @Override
    protected Void doInBackground(String... args) {
        bitmap = null;
        loadPreview(args[0]);
        return null;
    }

    private void loadPreview(String name){
        ImgCash imgCash = new ImgCash(context);
        try {
            Bitmap bm = imgCash.readPreviewFile(name);
            int targetWidth = 500;
            // Downscales to at most 500 px wide keeping the aspect ratio, e.g. 1000x800 gives
            // scale 2 and 500x400; narrower images are kept as is.
            float scale = (float) bm.getWidth() / targetWidth;
            if (scale > 1) {
                int scaledWidth = (int) (bm.getWidth() / scale);
                int scaledHeight = (int) (bm.getHeight() / scale);
                bitmap = Bitmap.createScaledBitmap(bm, scaledWidth, scaledHeight, false);
            } else {
                bitmap = bm;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The tag is cast to Integer and unboxed, so it must be set before the task finishes.
        if(position == (Integer)imageView.getTag()){
            if(bitmap != null) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.err512);
            }
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // The progress view is hidden only if it still belongs to this position.
        if(progressBar != null && position == (Integer)progressBar.getTag()) {
            progressBar.setVisibility(View.GONE);
        }
    }

}
