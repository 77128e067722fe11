/*
 * Gson-mapped shape: a path string, an integer color and an optional text anchor with font size;
 * boxed fields stay null when their keys are missing.
 */
package com.talmelin.fill.filib.lib.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SvgPath implements Serializable {
    @SerializedName("path")
    public String path;
    @SerializedName("color")
    public Integer color;
    @SerializedName("textX")
    public Float textX;
    @SerializedName("textY")
    public Float textY;
    @SerializedName("fontSize")
    public Float fontSize;
}
