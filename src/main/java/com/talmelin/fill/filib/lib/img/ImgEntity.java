/*
 * Holds one image's data: its width and height, two lists of path wrappers, an integer-to-color
 * map, a palette and an integer-to-integer map. Each getter returns the live collection, so
 * callers that change it change this entity's state.
 */
package com.talmelin.fill.filib.lib.img;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImgEntity {

    private int width;//  width
    private int height;// height
    private List<ImgPathWrapper> blocks = new ArrayList<>();
    private List<ImgPathWrapper> lines = new ArrayList<>();
    private HashMap<Integer, ImgColor> colorMap = new HashMap<>();
    private List<ImgColor> palette = new ArrayList<>();
    private HashMap<Integer, Integer> progressColoring = new HashMap<>();

    /**
     * Appends to the existing palette instead of replacing it, so two calls keep the entries of
     * both lists.
     */
    public void setPalette(List<ImgColor> palette) {
        this.palette.addAll(palette);
    }

    /**
     * Merges into the existing map, and the later value wins on a duplicate key.
     */
    public void setProgressColoring(HashMap<Integer, Integer> progressColoring) {
        this.progressColoring.putAll(progressColoring);
    }

    public HashMap<Integer, Integer> getProgressColoring() {
        return progressColoring;
    }

    public List<ImgColor> getPalette() {
        return palette;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<ImgPathWrapper> getBlocks() {
        return blocks;
    }

    /**
     * Unlike setPalette, this replaces the list reference, so later edits to the caller's list
     * show up here.
     */
    public void setBlocks(List<ImgPathWrapper> blocks) {
        this.blocks = blocks;
    }

    public List<ImgPathWrapper> getLines() {
        return lines;
    }

    public void setLines(List<ImgPathWrapper> lines) {
        this.lines = lines;
    }

    public HashMap<Integer, ImgColor> getColorMap() {
        return colorMap;
    }

    public void setColorMap(HashMap<Integer, ImgColor> colorMap) {
        this.colorMap = colorMap;
    }
}
