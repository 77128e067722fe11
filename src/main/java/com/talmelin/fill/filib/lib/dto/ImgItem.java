/*
 * Gson-mapped image catalog entry; items holds child entries of the same type, so a catalog forms
 * a tree.
 */
package com.talmelin.fill.filib.lib.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ImgItem implements Serializable {
    @SerializedName("name")
    public String name;
    @SerializedName("file")
    public String file;
    @SerializedName("vip")
    public Boolean vip;
    @SerializedName("items")
    public ArrayList<ImgItem> items;
    @SerializedName("news")
    public Boolean news;

    @Override
    public String toString() {
        return "Item{" +
                "\n nm= " + name +
                ",\n f= " + file +
                ",\n vp= " + vip +
                ",\n s=" + items +
                " }";
    }
}
