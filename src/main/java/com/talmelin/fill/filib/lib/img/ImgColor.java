package com.talmelin.fill.filib.lib.img;

/**
 * One palette entry: the 1-based id shown on the blocks and the colour it stands for.
 */
public class ImgColor {

    private int colorId;
    private int color;

    public ImgColor(int colorId, int color) {
        this.colorId = colorId;
        this.color = color;
    }

    public int getColorId() {
        return colorId;
    }

    public int getColor() {
        return color;
    }

    @Override
    public String toString() {
        return "ImgColor{id=" + colorId + ", color=#" + Integer.toHexString(color) + "}";
    }
}
