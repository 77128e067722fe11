/*
 * Renders an ImgEntity into an off-screen bitmap. createCanvas binds the entity and the bitmap,
 * and it must run before present. Each present clears to white, applies the transform, fills each
 * colored block with its own color and paints all line paths on top. present returns false without
 * drawing when the entity or matrix is null, so the caller can skip the blit.
 */
package com.talmelin.fill.filib.ui.share;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.lib.img.ImgPathWrapper;

public class ShareSurfaceGraph {
    private Paint blockPaint;
    //Цвет линии
    private Paint linePaint;
    private Matrix bufferMatrix;

    private Canvas canvas;

    private ImgEntity imgEntity;

    public ShareSurfaceGraph() {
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

    }

    public void createCanvas(ImgEntity imgEntity,Bitmap bitmap) {
        this.imgEntity = imgEntity;
        canvas = new Canvas(bitmap);
    }

    public boolean present(Matrix matrix) {
        if (imgEntity == null || matrix == null) {
            return false;
        }
        // setMatrix replaces the canvas transform rather than concatenating it, so repeated frames
        // do not pile up scale. The caller's matrix is copied first.
        bufferMatrix.set(matrix);
        canvas.drawColor(Color.WHITE);
        canvas.setMatrix(bufferMatrix);
        drawAllPath(canvas);
        drawLine(canvas, linePaint);
        return true;
    }

    private void drawAllPath(Canvas canvas) {
        if( imgEntity.getBlocks() == null ){
            return;
        }
        for (ImgPathWrapper path : imgEntity.getBlocks()) {
            // Uncolored blocks are skipped, so they stay white from drawColor.
            if (path == null || !path.isColored()) {
                continue;
            }
            blockPaint.setColor(path.getColor());
            canvas.drawPath(path.getPath(), blockPaint);
        }
    }

    public void drawLine(Canvas canvas, Paint paint) {
        if(imgEntity.getLines() == null ){
            return;
        }
        int size = imgEntity.getLines().size();
        for (int i = 0; i < size; i++) {
            canvas.drawPath(imgEntity.getLines().get(i).getPath(), paint);
        }
    }
}
