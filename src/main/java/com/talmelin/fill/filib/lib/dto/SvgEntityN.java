/*
 * Gson-mapped drawing: canvas width and height plus two lists of SvgPath, one under "blocks" and
 * one under "lines".
 */
package com.talmelin.fill.filib.lib.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SvgEntityN implements Serializable {
    @SerializedName("width")
    public Integer width;
    @SerializedName("height")
    public Integer height;
    @SerializedName("blocks")
    public List<SvgPath> blocks;
    @SerializedName("lines")
    public List<SvgPath> lines;

    /**
     * Prints width, height and blocks only; lines is left out.
     */
    @Override
    public String toString() {
      return "SvgEvent{" +
                "\n width=" + width +
                ",\n height=" + height +
                ",\n blocks=" + blocks +
                '}';
    }
}
