/*
 * Gson-mapped progress record: a list under "step" and an Integer-to-Integer map stored under the
 * JSON key "button".
 */
package com.talmelin.fill.filib.lib.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SaveProgress implements Serializable {
    @SerializedName("step")
    private List<Integer> step = new ArrayList<>();
    @SerializedName("button")
    private HashMap<Integer,Integer> progress = new HashMap<>();


    public List<Integer> getStep() {
        return step;
    }

    public void setStep(List<Integer> step) {
        this.step = step;
    }

    public HashMap<Integer, Integer> getProgress() {
        return progress;
    }

    public void setProgress(HashMap<Integer, Integer> progress) {
        this.progress = progress;
    }
}
