package com.talmelin.fill.filib.lib;

import android.graphics.Canvas;

/**
 * Callbacks of a video encoder: finished, failed, a stage passed, and a frame to draw.
 */
public interface IMediaVideoListener {
    void onSuccess();

    void onError(String error);

    void onProgressChange(String stage);

    void onFrameGenerate(Canvas canvas);
}
