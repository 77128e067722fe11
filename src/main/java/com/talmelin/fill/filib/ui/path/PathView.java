/*
 * Displays an ImgEntity in a SurfaceView that the user can pan, pinch-zoom and tap. A background
 * thread loops while running: it asks PathSurfaceGraph to draw the entity into a framebuffer under
 * the shared matrix, then copies the result to the surface. The UI thread changes that same matrix
 * from touch gestures and animations. The thread starts once the surface exists and stops on pause
 * or when the surface is destroyed, so setImgEntity must come before surface creation. A tap is
 * mapped through the inverse matrix into picture coordinates for PathViewClickListener, and
 * runSearchScroll animates the view onto a block of the selected color.
 */
package com.talmelin.fill.filib.ui.path;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.talmelin.fill.filib.lib.img.ImgColor;
import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.lib.img.ImgPathWrapper;

public class PathView extends SurfaceView implements Runnable, SurfaceHolder.Callback,
        View.OnTouchListener {

    //////////////////Scale and Scroll////////////
    // These matrices will be used to move and zoom image
    private Matrix matrix;

    /**
     * Scratch matrix reused by clickInImage to hold the inverse of matrix.
     */
    private Matrix invertMatrix;
    /**
     * last is the previous drag point and start is where the touch went down, both in view pixels.
     */
    private PointF last = new PointF();
    private PointF start = new PointF();

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    /**
     * Set to DRAG on touch down, to ZOOM by the scale detector and to NONE on release. Only DRAG
     * pans the picture, and only a release in DRAG can count as a tap.
     */
    private int mode = NONE;


    // Minimum scaleToVector for zoom
    private float minScale = 1f;
    // Maximum scaleToVector for zoom
    private float maxScale = 3f;
    /**
     * The absolute matrix scale that runSearchScroll zooms to, computed as maxScale times the fit
     * scale.
     */
    private float maxZoom;
    /**
     * Zoom relative to the fit-to-view scale, so 1 means the whole picture fits. Pinching keeps it
     * between minScale and maxScale.
     */
    private float saveScale = 1f;
    private ScaleGestureDetector mScaleDetector;
    private ScaleListener scaleListener;


    /**
     * The picture's size in view pixels at fit scale, set by sizeInit. At zoom z the content spans
     * origWidth × z.
     */
    protected float origWidth, origHeight;
    int oldMeasuredWidth = 0, oldMeasuredHeight = 0;

    private float _width, _halfWidth;
    private float _height, _halfHeight;
    /**
     * Reused buffer for the matrix values read in fixTrans.
     */
    private float m[];
    /**
     * The largest distance in pixels between touch down and touch up that still counts as a tap.
     */
    static final float CLICK = 25f;

    //////////////////////////////////////////////


    private Thread renderThread = null;
    private SurfaceHolder holder;
    /**
     * volatile because the render loop reads it on its own thread while the UI thread clears it.
     */
    volatile boolean running = false;

    /**
     * An RGB_565 bitmap that the graph draws into and run copies to the surface. It is null until
     * the surface is created and again after the surface is destroyed.
     */
    private Bitmap framebuffer;
    private PathSurfaceGraph graph;

    private ImgEntity imgEntity;
    private ImgColor selectColor;
    private Context context;
    private PathViewClickListener pathViewClickListener;

    public PathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor
     */
    public PathView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        holder = getHolder();
        holder.addCallback(this);

        graph = new PathSurfaceGraph(context);

        scaleListener = new ScaleListener();
        mScaleDetector = new ScaleGestureDetector(context, scaleListener);
        matrix = new Matrix();

        invertMatrix = new Matrix();

        m = new float[9];

        setOnTouchListener(this);
    }

    //////////////////Scale and Scroll////////////


    /**
     * Функция правит матрицу , если трансформации идут в бесконечность
     */

    private void fixTrans() {
        matrix.getValues(m);
        float transX = m[Matrix.MTRANS_X];
        float transY = m[Matrix.MTRANS_Y];

        // Compares the current translation with the content size at the present zoom on each axis.
        float fixTransX = getFixTrans(transX, _width, origWidth * saveScale);
        float fixTransY = getFixTrans(transY, _height, origHeight * saveScale);


        // Translating by the correction places the translation exactly on the nearest allowed
        // bound.
        if (fixTransX != 0 || fixTransY != 0)
            matrix.postTranslate(fixTransX, fixTransY);
    }


    /**
     * @param trans     - transfrorm
     * @param viewSize  - размер вью 'this' потомка класса View
     * @param contentSize - размер картинки PathCOntent
     * @return Возвращает дельту шага
     */

    private float getFixDragTrans(float trans, float viewSize, float contentSize) {
        // Blocks dragging along an axis where the zoomed content is no larger than the view.
        // Otherwise the full delta passes through, and fixTrans clamps it afterwards.
        if (contentSize <= viewSize) { // Если размер контента меньше размера VIEW
            return 0;
        }
        return trans;
    }

    /**
     * Returns the shift that brings trans back into the allowed range, or 0 if it is already
     * inside. For example, viewSize 1000 and contentSize 1500 give a range of -500 to 0, so trans
     * 100 returns -100 and trans -600 returns 100. With contentSize 800 the range is 0 to 200,
     * which keeps the picture fully inside the view.
     */
    private float getFixTrans(float trans, float viewSize, float contentSize) {

        float minTrans, maxTrans;

        if (contentSize <= viewSize) { // Если размер контента меньше размера VIEW
            minTrans = 0;
            maxTrans = viewSize - contentSize;
        } else { //Если размер контента больше размера VIEW
            minTrans = viewSize - contentSize;
            maxTrans = 0;
        }

        // Строим сравнение.
        if (trans < minTrans)
            return -trans + minTrans; //Строим обратные трансформации.
        if (trans > maxTrans)
            return -trans + maxTrans;
        return 0;
    }


    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Marks the gesture as a pinch, so the moves that follow do not pan and its release is
            // not a tap.
            mode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Clamps the accumulated zoom and recomputes the factor actually applied. For example,
            // saveScale 2.8 with maxScale 3 and factor 1.2 gives 3.36, which is clamped to 3 with
            // a factor of 3/2.8 ≈ 1.07.
            float scaleFactor = detector.getScaleFactor();
            float origScale = saveScale;
            saveScale *= scaleFactor;
            if (saveScale >= maxScale) {
                saveScale = maxScale;
                scaleFactor = maxScale / origScale;
            } else if (saveScale <= minScale) {
                saveScale = minScale;
                scaleFactor = minScale / origScale;
            }

            // While the content is no larger than the view on either axis, it scales about the
            // view center and stays centered. Otherwise it scales about the fingers' focus point.
            if (origWidth * saveScale <= _width || origHeight * saveScale <= _height)
                matrix.postScale(scaleFactor, scaleFactor, _width / 2, _height / 2);
            else
                matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());

            // Scaling about a point shifts the picture, so the translation is clamped again.
            fixTrans();
            return true;
        }
    }
    //////////////////////////////////////////////

    public PathView(Context context) {
        this(context, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The view size becomes the render size. If either side is 0, nothing is allocated and no
        // thread starts.
        _width = getWidth();
        _height = getHeight();
        oldMeasuredWidth = (int) _width;
        oldMeasuredHeight = (int) _height;
        if (_width == 0 || _height == 0) {
            return;
        }

        framebuffer = Bitmap.createBitmap((int) _width, (int) _height, Bitmap.Config.RGB_565);

        // Hands the current entity and color to the graph. sizeInit, run through
        // restartGraphThread, reads the entity's size, so the entity must already be set.
        graph.createCanvas(imgEntity, _width, _height, framebuffer);
        graph.setSelectColor(selectColor);
        restartGraphThread();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Clearing running first lets the loop in run exit, so the join can return.
        running = false;

        try {
            // Waits for the render thread so it never draws to a destroyed surface. renderThread
            // is null if no thread was ever started.
            if (renderThread != null)
                renderThread.join();
        } catch (InterruptedException e) {
        }
        // A resume before the next surfaceCreated must not start drawing into the old framebuffer.
        framebuffer = null;
    }

    /**
     * Restart Graph Thread
     */
    private void restartGraphThread() {
        // Starts a thread only when none is running and a framebuffer exists, so a resume before
        // the surface is ready does nothing. Each start fits the picture to the view again and
        // resets the zoom to 1.
        if (!running && framebuffer != null) {
            sizeInit();
            saveScale = 1;
            running = true;
            renderThread = new Thread(this);
            renderThread.start();
        }
    }

    /**
     * Initialize size of view
     */
    private void sizeInit() {
        // Fit to screen.
        float scale;

        // The smaller ratio is used so the whole picture shows. For example, a 1080×1920 view and
        // a 500×500 picture give scaleX 2.16 and scaleY 3.84, so the scale is 2.16. The picture
        // then spans 1080×1080, with 420 spare pixels above and below.
        float scaleX = _width / imgEntity.getWidth();
        float scaleY = _height / imgEntity.getHeight();
        scale = Math.min(scaleX, scaleY);
        matrix.setScale(scale, scale);

        // Center the image
        float redundantYSpace = _height - (scale * imgEntity.getHeight());
        float redundantXSpace = _width - (scale * imgEntity.getWidth());
        redundantYSpace /= 2;
        redundantXSpace /= 2;

        matrix.postTranslate(redundantXSpace, redundantYSpace);

        // origWidth and origHeight become the fitted picture size, 1080 by 1080 in that example.
        origWidth = _width - 2 * redundantXSpace;
        origHeight = _height - 2 * redundantYSpace;
        // maxScale is relative to the fit scale and grows with the picture width, so a 500-wide
        // picture can be zoomed to 50 times its fit size.
        maxScale = imgEntity.getWidth() / 10f;
    }


    public void onResume() {
        restartGraphThread();
    }

    /**
     * Stops the loop and waits for it to end. The NullPointerException catch covers a pause before
     * any thread was started, and the framebuffer is kept so onResume can start drawing again.
     */
    public void onPause() {
        running = false;
        try {
            renderThread.join();
        } catch (InterruptedException e) {
        } catch (NullPointerException f) {
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // The scale detector sees every event first, so it can set mode to ZOOM before the switch
        // below reads it.
        mScaleDetector.onTouchEvent(event);

        PointF curr = new PointF(event.getX(), event.getY());

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(curr);
                start.set(last);
                mode = DRAG;
                break;

            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                        // Moves under 10 pixels on both axes are ignored without updating last, so
                        // small movements add up until they pass the threshold.
                        if (Math.abs(event.getX() - last.x) > 10f || Math.abs(event.getY() - last.y) > 10f) {
                        float deltaX = curr.x - last.x;
                        float deltaY = curr.y - last.y;

                        // An axis on which the zoomed content fits inside the view gets no
                        // movement.
                        float fixTransX = getFixDragTrans(deltaX, _width, origWidth * saveScale);
                        float fixTransY = getFixDragTrans(deltaY, _height, origHeight * saveScale);
                            matrix.postTranslate(fixTransX, fixTransY);


                        fixTrans();
                        last.set(curr.x, curr.y);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                // A touch that became a pinch is no tap.
                boolean pinched = mode != DRAG;
                mode = NONE;
                float xDiff = curr.x - start.x;
                float yDiff = curr.y - start.y;
                // A tap needs the finger to lift within CLICK pixels of where it went down. For
                // example, 20 right and 15 down gives exactly 25 and still counts; anything
                // farther does not.
                if (pinched || CLICK < (float) Math.sqrt((xDiff * xDiff) + (yDiff * yDiff))) {
                    break;
                }

                clickInImage(curr.x, curr.y);
                break;

            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the pinch. The remaining finger does not pan, because
                // only ACTION_DOWN sets DRAG again.
                mode = NONE;
                break;
        }
        return true;
    }


    /**
     * Maps the view's corners through the inverse matrix to get the visible picture region, then
     * places the touch point proportionally inside that region and truncates it to int. For
     * example, at scale 2 with no offset in a 1080×1920 view, the corners map to 0,0 and 540,960,
     * so a tap at 540,960 gives the picture point 270,480.
     */
    private void clickInImage(float xCur, float yCur) {
        invertMatrix.set(matrix);
        invertMatrix.invert(invertMatrix);

        float[] values = new float[] { 0, 0, _width, _height };

        invertMatrix.mapPoints(values);

        float deltaX = values[2] - values[0];
        float deltaY = values[3] - values[1];
        int x = (int) ((xCur * (deltaX / _width)) + values[0]);
        int y = (int) ((yCur * (deltaY / _height)) + values[1]);
        if (pathViewClickListener != null) {
            pathViewClickListener.clickPoint(x, y);
        }
    }

    /**
     * Rendering Graph
     */

    @Override
    public void run() {
        // Loops without waiting while the surface is invalid. Each pass redraws the framebuffer
        // from the current matrix and stretches it into the surface's clip bounds, with no frame
        // rate limit.
        Canvas canvas;
        Rect rect = new Rect();
        long startTime = System.nanoTime();

        while (running) {
            if (!holder.getSurface().isValid())
                continue;
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();
            if (graph.present(matrix, deltaTime)) {
                // lockCanvas can return null, and that frame is then dropped.
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.getClipBounds(rect);
                    canvas.drawBitmap(framebuffer, null, rect, null);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    ////////////////////////////////////
    ////
    ////    Поиск цветовой зоны и запуск анимации
    ////
    ////////////////////////////////////
    public void runSearchScroll() {
        // Zooms to maxScale and centers on the first uncolored block of the selected color that
        // has a text rect. maxScale is relative to the fit scale, maxZoom is the matrix scale.
        maxZoom = maxScale * fitScale();
        _halfWidth = (getWidth() / 2f);
        _halfHeight = (getHeight() / 2f);
        ///Начинаем поиск элемента.
        for (ImgPathWrapper block : imgEntity.getBlocks()) {
            if (block.getTextRect() == null) {
                continue;
            }
            if (selectColor == null) {
                continue;
            }
            if (block.getColor() != selectColor.getColor()) {
                continue;
            }

            if (block.isColored()) {
                continue;
            }

            //// По умолчанию, позиция декста в центре.

            float dScale;
            // dScale raises the current zoom to maxZoom and leaves it unchanged when it is already
            // above. For example, scale 2.16 with maxZoom 108 gives dScale 50.
            float scale = matrixScale(matrix);
            if (scale < maxZoom) {
                dScale = maxZoom / scale;
            } else {
                dScale = 1;
            }

            float dx, dy;
            RectF rectF = new RectF();
            // The text rect is mapped into view pixels. dx and dy move its center onto the view
            // center.
            matrix.mapRect(rectF, block.getTextRect());
            // Строим Вычисление смещения по 'х'.
            if (rectF.centerX() >= _halfWidth) {
                // Both branches equal _halfWidth minus the center. For example, a center at 900 in
                // a 1080-wide view gives -360.
                dx = -(rectF.centerX() - _halfWidth);
            } else {
                dx = _halfWidth - rectF.centerX();
            }

            if (rectF.centerY() >= _halfHeight) {
                dy = -(rectF.centerY() - _halfHeight);
            } else {
                dy = _halfHeight - rectF.centerY();
            }
            // The end matrix is translated first and then scaled about the view center, so the
            // block's text stays centered while zooming. The animation lasts 1000 ms.
            runAnimateToSearchNum(dScale, dx, dy, _halfWidth, _halfHeight, 1000);


            break;

        }
    }

    /**
     * The matrix scale at which the picture fits the view, as sizeInit set it.
     */
    private float fitScale() {
        // For example, origWidth 1080 with a 500-wide picture gives 2.16.
        return origWidth / imgEntity.getWidth();
    }

    private float matrixScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }


    public void runAnimateToSearchNum(float dScale, float dx, float dy, float scaleFromX, float scaleFromY, long time) {
        // Both start and end are copies of the current matrix, so the shared matrix changes only
        // through the animator. The end is translated, scaled about scaleFromX and scaleFromY, and
        // then edge-clamped by matrixCentr.
        Matrix startAn = new Matrix();
        startAn.reset();
        startAn.set(matrix);

        Matrix endAn = new Matrix();
        endAn.reset();
        endAn.set(matrix);
        endAn.postTranslate(dx, dy);
        endAn.postScale(dScale, dScale, scaleFromX, scaleFromY);
        matrixCentr(endAn);

        AnimateScrolToSearchNum animateScrolToSearchNum = new AnimateScrolToSearchNum(this, startAn, endAn, time);
        animateScrolToSearchNum.start();
    }

    /**
     * Shifts the image so that, where it is larger than the view, no edge of it lies inside the
     * view.
     */
    private void matrixCentr(Matrix matrix) {

        // For example, if the mapped left edge lands at 50, dx becomes -50 and moves it to 0.
        // Right and bottom are checked after left and top, so a picture narrower than the view
        // ends up aligned to the view's right edge.
        RectF rectF = new RectF();
        RectF viewRect = new RectF(0, 0, _width, _height);
        Matrix buffer = new Matrix();

        if (imgEntity != null) {
            rectF.set(0, 0, imgEntity.getWidth(), imgEntity.getHeight());
        }
        buffer.set(matrix);
        buffer.mapRect(rectF);

        float dx = 0, dy = 0;
        if (rectF.left > viewRect.left) {
            dx = -(rectF.left - viewRect.left);
        }
        if (rectF.right < viewRect.right) {
            dx = viewRect.right - rectF.right;
        }
        if (rectF.top > viewRect.top) {
            dy = -(rectF.top - viewRect.top);
        }
        if (rectF.bottom < viewRect.bottom) {
            dy = viewRect.bottom - rectF.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    /**
     * Interpolates each of the nine matrix values linearly from the start matrix to the end matrix
     * as the animated value runs from 0 to 1.
     */
    private class AnimateScrolToSearchNum extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

        private float[] startValues = new float[9];
        private float[] endValues = new float[9];
        private float[] values = new float[9];
        private PathView pathView;

        public AnimateScrolToSearchNum(PathView pathView, Matrix startAn, Matrix endAn, long time) {
            this.pathView = pathView;
            setFloatValues(0f, 1f);
            setDuration(time);
            addUpdateListener(this);
            addListener(this);
            startAn.getValues(startValues);
            endAn.getValues(endValues);
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {

            float fraction = (Float) animation.getAnimatedValue();

            for (int i = 0; i < 9; i++) {
                values[i] = startValues[i] + (endValues[i] - startValues[i]) * fraction;
            }

            // Writes the interpolated values into the shared matrix, which the render thread picks
            // up on its next frame.
            pathView.matrix.setValues(values);

            // saveScale is resynced, relative to the fit scale, so later pinch limits use the
            // animated scale.
            saveScale = matrixScale(matrix) / fitScale();

            pathView.invalidate();
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            Log.d("lol", "End animation");

        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }
    }

    ////////////--Getter---Setter---//////////////
    public void setImgEntity(ImgEntity imgEntity) {
        // The graph receives the entity only in the next surfaceCreated, so setting it while the
        // surface exists does not change what is drawn.
        this.imgEntity = imgEntity;
    }

    /**
     * The color goes to the graph at once, and the render thread shows the new selection on its
     * next frame.
     */
    public void setSelectColor(ImgColor color) {
        this.selectColor = color;
        graph.setSelectColor(color);
        invalidate();
    }

    public void setPathViewClickListener(PathViewClickListener pathViewClickListener) {
        this.pathViewClickListener = pathViewClickListener;
    }
}
