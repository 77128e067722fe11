/*
 * Renders an ImgEntity into an offscreen bitmap. createCanvas binds the entity, the size and the
 * target bitmap, and present then redraws the whole frame under the given view matrix on each
 * call. A frame is a white fill, then colored blocks in their own color, then uncolored blocks of
 * the selected color filled with a mosaic pattern, then all line paths. Once the zoom reaches a
 * threshold, the color id of each uncolored block is drawn on top. present returns false while
 * there is no entity or matrix. setSelectColor must have been given a color before present runs on
 * an entity that has uncolored blocks.
 */
package com.talmelin.fill.filib.ui.path;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.talmelin.fill.filib.lib.img.ImgColor;
import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.lib.img.ImgPathWrapper;

import java.io.IOException;
import java.io.InputStream;

public class PathSurfaceGraph {
    private Matrix bufferMatrix;

    private Canvas canvas;
    private ImgEntity imgEntity;
    private ImgColor selectColor;
    private float mWidth;
    private float mHeight;
    private float[] tmFloatMatrix;
    /**
     * This is the matrix x-scale at or above which block numbers are drawn. Below 2 the numbers
     * are left out.
     */
    private float showTextThreshold = 2f;
    private Paint blockPaint;
    private Paint linePaint;
    private Paint selectColorPaint;

    /**
     * selectColorPaint first gets a solid grey. If the mosaic.png asset opens and decodes, a
     * repeating bitmap shader replaces the grey when drawing. If anything in that step throws, the
     * exception is ignored and the grey stays.
     */
    public PathSurfaceGraph(Context context) {
        bufferMatrix = new Matrix();

        blockPaint = new Paint();
        blockPaint.setDither(true);
        blockPaint.setStyle(Paint.Style.FILL);
        blockPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setDither(true);
        linePaint.setStrokeWidth(4f);

        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setAntiAlias(true);

        selectColorPaint = new Paint();
        selectColorPaint.setStyle(Paint.Style.FILL);
        InputStream is = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        selectColorPaint.setColor(Color.parseColor("#bbbbbb"));
        Matrix matrix = new Matrix();
        // The shader matrix sits under the canvas matrix, so a 100-pixel tile spans 2 picture
        // units, since 100 × 0.02 = 2.
        matrix.postScale(0.02f, 0.02f);
        Bitmap mosaic = null;
        try {
            is = context.getAssets().open("mosaic.png");
            mosaic = BitmapFactory.decodeStream(is, null, options);
            BitmapShader shader = new BitmapShader(mosaic, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            shader.setLocalMatrix(matrix);
            selectColorPaint.setShader(shader);
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public void createCanvas(ImgEntity imgEntity, float mWidth, float mHeight, Bitmap mBitmap) {
        this.imgEntity = imgEntity;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        // The Canvas draws straight into mBitmap, so the bitmap must be mutable, and every present
        // overwrites it.
        canvas = new Canvas(mBitmap);
    }

    public boolean present(Matrix matrix, float deltaTime) {
        if (imgEntity == null || matrix == null) {
            return false;
        }
        // The matrix is copied once so that the transform and the zoom test below use the same
        // value even if the caller changes its matrix meanwhile.
        bufferMatrix.set(matrix);

        // drawColor clears the whole bitmap. After setMatrix, all paths and text are given in
        // picture coordinates and mapped by the view matrix.
        canvas.drawColor(Color.WHITE);
        canvas.setMatrix(bufferMatrix);
        drawAllPath(canvas, bufferMatrix);
        drawLine(canvas, linePaint);
        if (isDrawTextNum(bufferMatrix)) {
            drawTextNumber(canvas);
        }

        return true;
    }

    /**
     * Null entries are skipped. An uncolored block is filled only when its color id equals the
     * selected color's, so the other uncolored blocks stay white.
     */
    private void drawAllPath(Canvas canvas, Matrix matrix) {
        if (imgEntity.getBlocks() == null) {
            return;
        }
        for (ImgPathWrapper block : imgEntity.getBlocks()) {
            if (block == null) {
                continue;
            }
            if (block.isColored()) {
                blockPaint.setColor(block.getColor());
                canvas.drawPath(block.getPath(), blockPaint);
            } else {
                if (selectColor.getColorId() == block.getColorId()) {
                    canvas.drawPath(block.getPath(), selectColorPaint);
                }
            }
        }
    }

    /**
     * Lines are drawn after the blocks, so the outlines stay visible over the fills.
     */
    public void drawLine(Canvas canvas, Paint paint) {
        if (imgEntity.getLines() == null) {
            return;
        }
        for (int i = 0; i < imgEntity.getLines().size(); i++) {
            canvas.drawPath(imgEntity.getLines().get(i).getPath(), paint);
        }
    }

    private boolean isDrawTextNum(Matrix matrix) {
        float scale = matrixScale(matrix);
        if (scale < showTextThreshold) {
            return false;
        }
        return true;
    }

    /**
     * Reads only MSCALE_X, which equals the zoom while the matrix holds just scale and
     * translation. The 9-element array is allocated once and reused on every frame.
     */
    private float matrixScale(Matrix matrix) {
        if (tmFloatMatrix == null) {
            tmFloatMatrix = new float[9];
        }
        matrix.getValues(tmFloatMatrix);
        return tmFloatMatrix[Matrix.MSCALE_X];
    }

    /**
     * Numbers only uncolored blocks that have a text paint, writing the color id at the block's
     * text position. A block loses its number once it is colored.
     */
    private void drawTextNumber(Canvas canvas) {
        if (imgEntity.getBlocks() == null) {
            return;
        }
        for (ImgPathWrapper block : imgEntity.getBlocks()) {
            if (block == null) {
                continue;
            }
            if (block.isColored()) {
                continue;
            }
            if (block.getTextPaint() == null) {
                continue;
            }
            canvas.drawText("" + block.getColorId(), block.getTextX(), block.getTextY(), block.getTextPaint());

        }
    }

    /**
     * drawAllPath reads this on every frame, so a new color appears on the next present.
     */
    public void setSelectColor(ImgColor selectColor) {
        this.selectColor = selectColor;
    }
}
