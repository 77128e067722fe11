/*
 * Wraps one path of an image with its coloring state, a touch rectangle, and the paint and
 * position used to draw its numeric label. setPath derives the touch rectangle from the path
 * bounds. setColorId builds the label paint and rectangle from the current text position and font
 * size. For that reason, setTextX, setTextY and setFontSize take effect on the label only when
 * they are called before setColorId.
 */
package com.talmelin.fill.filib.lib.img;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

public class ImgPathWrapper {

    private Path path;
    private Boolean colored;

    private int colorId;
    private int color;

    private float fontSize = 10;
    private float textX;
    private float textY;

    private TextPaint textPaint;
    private RectF textRect;
    private RectF touchRect;

    public void setPath(Path path) {
        RectF rc = new RectF();
        // The bounds are computed exactly (true), and they become the area used to match touches.
        path.computeBounds(rc, true);
        touchRect = rc;
        this.path = path;
    }



    public void setColorId(int colorId) {
        this.colorId = colorId;


        textPaint = new TextPaint();
        textPaint.setTextSize(fontSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        String label = String.valueOf(colorId);

        textPaint.setTextSize(fontSize);
        textRect = new RectF();

        // The width of one "8" sets the rectangle's scale. The rectangle spans 3 of these widths
        // across (textX minus one to textX plus two) and 4 of them down.
        float wid = textPaint.measureText("8");
        textRect.set(textX - wid, textY - 2 * wid, textX + 2 * wid, textY + 2 * wid);


        // Halve the font size until the label fits the text rectangle
        while (textPaint.measureText(label) > textRect.width()) {
            // The rectangle keeps its first size while the font shrinks. For example, if "8"
            // measures 6, the rectangle is 18 wide. A label measuring 24 then drops to size 5,
            // where it measures about 12 and fits.
            fontSize /= 2.0f;
            textPaint.setTextSize(fontSize);
        }

        // This moves textX half a digit width right of its old value. Each further call moves it
        // again and keeps halving from the reduced font size.
        textX = textRect.centerX();
    }

    public RectF getTextRect() {
        return textRect;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public Boolean isColored() {
        return colored;
    }

    public void setColored(Boolean colored) {
        this.colored = colored;
    }

    public int getColorId() {
        return colorId;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Path getPath() {
        return path;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public float getTextX() {
        return textX;
    }

    public void setTextX(float textX) {
        this.textX = textX;
    }

    public float getTextY() {
        return textY;
    }

    public void setTextY(float textY) {
        this.textY = textY;
    }

    public RectF getTouchRect() {
        return touchRect;
    }
}
