/*
 * Draws one round color swatch: a circle in the assigned color with its numeric id centered in it,
 * sized from the view height. When active, it first paints a black ring a little larger than the
 * swatch, then a white wedge that grows as the coloredBlock percentage falls. setVal loads the
 * color, id and a readable text color. setVal and setColoredBlock leave redrawing to the caller,
 * while setActive invalidates the view itself.
 */
package com.talmelin.fill.filib.ui.path.v;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.talmelin.fill.filib.lib.img.ImgColor;

public class CCView extends View {
    private Paint arcProgress;
    private Paint circleActive;
    private Paint circleColor;
    private Paint paintText;
    private RectF oval;
    private Integer num;
    private int color;
    private boolean active;
    private Integer totalBlock;
    /**
     * Percentage that sizes the wedge; it starts at 100, which gives no wedge.
     */
    private Integer coloredBlock;
    private int textColor;
    private ImgColor selectColor;

    public CCView(Context context) {
        super(context);
        init();
    }

    public CCView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CCView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        coloredBlock = 100;
        active = false;
        num = 0;
        color = Color.YELLOW;
        textColor = Color.BLACK;


        arcProgress = new Paint();
        arcProgress.setColor(Color.WHITE);
        arcProgress.setStyle(Paint.Style.FILL);
        arcProgress.setAntiAlias(true);
        oval = new RectF();

        circleActive = new Paint();
        circleActive.setAntiAlias(true);
        circleActive.setColor(Color.BLACK);
        circleActive.setStyle(Paint.Style.FILL);

        circleColor = new Paint();
        circleColor.setAntiAlias(true);
        circleColor.setStyle(Paint.Style.FILL);

        paintText = new Paint();
        paintText.setAntiAlias(true);
        paintText.setTextAlign(Paint.Align.CENTER);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        float cx = width / 2.0f;
        float cy = height / 2.0f;
        float radius = height / 3;

        if (active) {
            // The highlight ring is slightly larger than the color circle
            float activeRadius = radius + 4;
            canvas.drawCircle(cx, cy, activeRadius, circleActive);
            oval.set(cx - activeRadius, cy - activeRadius, cx + activeRadius, cy + activeRadius);
            // Example: coloredBlock 40 gives (100 - 40) * 3 = 180 degrees, half the ring, and 0
            // gives 300.
            int sweep = (100 - coloredBlock) * 3;

            // 270 degrees is straight up, and useCenter makes a pie wedge. The color circle drawn
            // next covers its middle, so only the ring part of the wedge stays visible.
            canvas.drawArc(oval, 270f, sweep, true, arcProgress);
        }

        circleColor.setColor(color);
        paintText.setColor(textColor);
        canvas.drawCircle(cx, cy, radius, circleColor);

        // Text size equals the radius, and the baseline drops by a third of it, which roughly
        // centers the digits on cy.
        paintText.setTextSize(radius);
        if (num != null) {
            canvas.drawText(Integer.toString(num), cx, cy + (radius/3), paintText);
        }

    }

    public void setVal(ImgColor imgColor) {
        this.imgColor = imgColor;
        this.num = imgColor.getColorId();
        this.color = imgColor.getColor();

        // Weights 77, 150 and 29 sum to 256, so the shift by 8 gives a 0 to 255 brightness. Pure
        // blue gives 255 * 29 >>> 8 = 28, which picks white text, and pure red gives 76, which
        // picks black.
        int luminance = ((((color >> 16) & 0xFF) * 77) +
                (((color >> 8) & 0xFF) * 150) + ((color & 0xFF) * 29)) >>> 8;

        if (luminance > 40) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.WHITE;
        }
    }

    public void setActive(boolean b) {
        this.active = b;
        invalidate();
    }

    private ImgColor imgColor;

    public ImgColor getImgColor() {
        return imgColor;
    }

    public void setColoredBlock(Integer coloredBlock) {
        this.coloredBlock = coloredBlock;
    }


}
