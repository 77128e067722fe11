/*
 * Gson-mapped holder for a single integer "time" value, which is null when the key is absent.
 */
package com.talmelin.fill.filib.lib.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NetTime implements Serializable {

    @SerializedName("time")
    public Integer time;


    public Integer getTime() {
        return time;
    }

    public void setTime(Integer time) {
        this.time = time;
    }
}
