/*
 * Keeps, per color id, the blocks left, the starting count, the color object and its swatch view,
 * and updates the swatches as blocks are filled. setColorMap fixes the id order and setProgress
 * sets the counts. Both must run before addCircleView, getNextColor or decColorId, because those
 * unbox the counts and fail on an id that has none. getNextColor activates the first id with
 * blocks left, and decColorId counts down and hides the swatch at zero.
 */
package com.talmelin.fill.filib.ui.path.v;

import android.util.Log;
import android.view.View;

import com.talmelin.fill.filib.lib.img.ImgColor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorLauncher {
    private HashMap<Integer, ImgColor> colorObj;
    private HashMap<Integer, CCView> circleView;
    private HashMap<Integer, Integer> progress;
    private List<Integer> colorIds;
    private HashMap<Integer, Integer> progressTotal;

    public ColorLauncher() {
        colorObj = new HashMap<>();
        circleView = new HashMap<>();
        progress = new HashMap<>();
        progressTotal = new HashMap<>();
        colorIds = new ArrayList<>();
    }


    public void setColorMap(List<ImgColor> colors) {
        colorObj.clear();
        colorIds.clear();
        for (ImgColor imgColor : colors) {
            colorObj.put(imgColor.getColorId(), imgColor);
            colorIds.add(imgColor.getColorId());
        }
    }

    public void setProgress(HashMap<Integer, Integer> progress) {
        this.progress.clear();
        this.progressTotal.clear();
        for (Integer id : progress.keySet()) {
            this.progress.put(id, progress.get(id));
            // Both maps get the same starting counts, but only progress is decremented later, so
            // progressTotal stays the denominator of the percentage.
            this.progressTotal.put(id, progress.get(id));
        }
    }

    public ImgColor getNextColor() {
        for (Integer id : colorIds) {
            if (progress.get(id) == 0) {
                continue;
            } else {
                if (circleView.get(id) != null) {
                    // Only this swatch is activated; others stay active until noActiveAllView
                    // clears them.
                    circleView.get(id).setActive(true);
                    circleView.get(id).invalidate();
                }
                Log.d("lol", "Next color: " + id);
                return colorObj.get(id);
            }
        }

        return null;
    }

    public void addCircleView(Integer id, CCView view) {
        Integer i = progress.get(id);
        // Example: a total of 8 with 6 left gives 12.5 * 6 = 75 percent. A total of 0 gives
        // Infinity * 0 = NaN, which casts to 0.
        view.setColoredBlock((int) (100f / progressTotal.get(id) * i));
        if (i == 0) {
            view.setVisibility(View.GONE);
        }
        circleView.put(id, view);
    }

    public void noActiveAllView() {
        for (Integer id : circleView.keySet()) {
            circleView.get(id).setActive(false);
        }
    }

    public boolean decColorId(Integer id, Boolean silent) {
        Integer i = progress.get(id);
        i--;
        progress.put(id, i);
        // Silent mode only lowers the count and returns true even at zero. Otherwise a swatch must
        // already be registered for this id.
        if (silent) {
            return true;
        }
        CCView ccView = circleView.get(id);
        ccView.setColoredBlock((int) (100f / progressTotal.get(id) * i));
        ccView.invalidate();
        if (i == 0) {
            ccView.setVisibility(View.GONE);
            return false;
        }else{
            return true;
        }
    }

    public ImgColor getColorObj(Integer colorId) {
        return colorObj.get(colorId);
    }

    public List<Integer> getColorIds() {
        return this.colorIds;
    }

    /**
     * Returns the live map itself, so caller changes affect getNextColor.
     */
    public HashMap<Integer, Integer> getProgress() {
        return this.progress;
    }
}
