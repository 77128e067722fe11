/*
 * Loops an animation on its own thread: it reveals an ImgEntity's blocks one at a time in stepList
 * order, holds the finished picture, then starts again from blank. ShareSurfaceGraph draws each
 * frame into a view-sized RGB_565 bitmap, which is then stretched onto the surface. Set the
 * entity, step list and timings before the surface exists, because surfaceCreated hands the entity
 * to the graph and sizeInit divides by its size.
 */
package com.talmelin.fill.filib.ui.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.lib.img.ImgPathWrapper;

import java.util.List;

public class ShareView extends SurfaceView implements Runnable, SurfaceHolder.Callback   {

    private ShareSurfaceGraph graph;
    private Bitmap framebuffer;

    private Thread renderThread = null;

    /**
     * Volatile, so the render loop sees the stop that onPause or surfaceDestroyed writes from the
     * UI thread.
     */
    volatile boolean running = false;

    private Matrix matrix;
    private SurfaceHolder holder;
    private float _width, _height;
    private ImgEntity imgEntity;
    private final int STATUS_ANIMATE = 0;
    private final int STATUS_SLEEP = 1;
    private int status;
    /**
     * Seconds gathered toward the next reveal or toward the end of the pause. It resets to 0 at
     * each switch, which drops any overshoot.
     */
    private float delta = 0;
    private float step;
    private List<Integer> stepList;
    private float sleep;
    private int shownSteps;

    public ShareView(Context context) {
        this(context, null);
    }

    public ShareView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    /**
     * инициализация холста.
     *
     * @param context
     */
    public void initView(Context context) {
        holder = getHolder();
        holder.addCallback(this);

        graph = new ShareSurfaceGraph();
        matrix = new Matrix();
        status = STATUS_ANIMATE;
        shownSteps = 0;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        _width = getWidth();
        _height = getHeight();
        // A surface with no size yet gets no framebuffer and no thread, and onResume cannot start
        // one either while framebuffer is null.
        if (_width == 0 || _height == 0) {
            return;
        }
        framebuffer = Bitmap.createBitmap((int) _width, (int) _height, Bitmap.Config.RGB_565);
        graph.createCanvas(imgEntity, framebuffer);
        restartGraphThread();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        running = false;
        try {
            // Waits for the render thread to stop before the surface goes away, so it never draws
            // on a released surface. renderThread is null if no thread was ever started.
            if (renderThread != null)
                renderThread.join();
        } catch (InterruptedException e) {
        }
        // A resume before the next surfaceCreated must not start drawing into the old framebuffer.
        framebuffer = null;
    }


    private void restartGraphThread() {
        // Keeps a second thread from starting while one runs, and keeps the loop from starting
        // without a framebuffer.
        if (!running && framebuffer != null) {
            sizeInit();
            running = true;
            renderThread = new Thread(this);
            renderThread.start();
        }
    }

    private void sizeInit() {
        // Fits the whole image inside the view and centers it. Example: a 1080x1920 view and a
        // 540x540 image give scale min(2, 3.56) = 2 and spare space of 0 by 840, so the
        // translation is (0, 420).
        float scale = Math.min(_width / imgEntity.getWidth(), _height / imgEntity.getHeight());
        matrix.setScale(scale, scale);
        float ty = (_height - imgEntity.getHeight() * scale);
        float tx = (_width - imgEntity.getWidth() * scale);

        matrix.postTranslate(tx / 2f, ty / 2f);
    }

    public void onResume() {
        restartGraphThread();
    }

    public void onPause() {
        running = false;
        try {
            // renderThread is null if no thread ever started, and the NullPointerException catch
            // covers that case.
            renderThread.join();
        } catch (InterruptedException | NullPointerException e) {
        }
    }


    @Override
    public void run() {
        Rect frameSize = new Rect();
        long startTime = System.nanoTime();
        while (running) {
            // While the surface is invalid the loop spins without updating startTime, so the first
            // valid frame gets the whole wait as its delta.
            if (!holder.getSurface().isValid())
                continue;
            float deltaTime = (System.nanoTime() - startTime) / 1000000000.0f;
            startTime = System.nanoTime();
            if (status == STATUS_ANIMATE) {
                stepAnimation(deltaTime);
            } else {
                sleep(deltaTime);
            }
            if (graph.present(matrix)) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    canvas.getClipBounds(frameSize);
                    // A null source rectangle takes the whole bitmap, scaled into the canvas clip
                    // bounds.
                    canvas.drawBitmap(framebuffer, null, frameSize, null);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    private void stepAnimation(float deltaTime) {
        delta += deltaTime;
        if (delta < step) {
            return;
        }
        delta = 0;
        if(stepList == null){
            return;
        }

        // Example with stepList [5, 2, 9]: steps with shownSteps 0 to 3 show no block, then 5,
        // then 5 and 2, then all three. At 3 the state turns to sleep, so the full picture holds
        // during the pause and the next step clears it. Entries index getBlocks().
        int size = stepList.size();
        for (int i = 0; i < size; i++) {
            int block = stepList.get(i);
            // Blocks before index shownSteps are colored and the rest cleared, so each step reveals
            // one more block in list order.
            if (shownSteps <= i) {
                imgEntity.getBlocks().get(block).setColored(false);
            } else {
                imgEntity.getBlocks().get(block).setColored(true);
            }
        }

        // After all blocks show, shownSteps resets and the view pauses for sleep seconds before
        // replaying from empty.
        if (shownSteps >= stepList.size()) {
            status = STATUS_SLEEP;
            shownSteps = 0;
        } else {
            shownSteps++;
        }
    }

    private void sleep(float deltaTime) {
        delta += deltaTime;
        if (delta < sleep) {
            return;
        }

        status = STATUS_ANIMATE;

        delta = 0;
    }

    public void setImgEntity(ImgEntity image) {
        this.imgEntity = image;
    }

    public void setStepList(List<Integer> blockList) {
        this.stepList = blockList;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setSleep(float sleep) {
        this.sleep = sleep;
    }

}
