/*
 * Runs on its own thread to build the output path for an item's video. It sets up a frame
 * generator that ends by frame count and passes its success and error reports to the given
 * ICreateVideo. It then removes any existing file at that path.
 */
package com.talmelin.fill.filib.lib.media;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.talmelin.fill.filib.lib.IMediaVideoListener;
import com.talmelin.fill.filib.lib.dto.ImgItem;
import com.talmelin.fill.filib.lib.img.ImgEntity;
import com.talmelin.fill.filib.ui.share.ICreateVideo;

import java.io.File;
import java.util.List;

public class CreateVideo extends Thread {

    Paint paint;
    int ii = 0;
    private final ImgEntity imgEntity;
    private final ImgItem imgItem;
    private final List<Integer> step;
    private final String pathFile;
    private final ICreateVideo iCreateVideo;

    public CreateVideo(ImgItem imgItem, ImgEntity imgEntity, List<Integer> step, String pathFile, ICreateVideo iCreateVideo) {
        this.imgEntity = imgEntity;
        this.imgItem = imgItem;
        this.step = step;
        this.pathFile = pathFile;
        this.iCreateVideo = iCreateVideo;
    }

    @Override
    public void run() {
        // Thread.run does nothing here, because this thread was created without a Runnable target.
        super.run();

        // The file is the item's name plus .mp4 inside the pathFile directory. For example,
        // pathFile "/out" and name "cat" give /out/cat.mp4.
        File fileVideo = new File(pathFile + File.separator + imgItem.name + ".mp4");
        // finish style 2: encoding stops once the requested number of frames is written
        final MediaVideoGenerator mediaVideoGenerator = new MediaVideoGenerator(new IMediaVideoListener() {
            @Override
            public void onSuccess() {
                // Success and error are forwarded unchanged, while progress and frame callbacks do
                // nothing.
                iCreateVideo.onSuccess();

            }

            @Override
            public void onError(String err) {
                iCreateVideo.onError(err);
            }

            @Override
            public void onProgressChange(String stage) {

            }

            @Override
            public void onFrameGenerate(Canvas canvas) {
            }
        }, 2);


        // The boolean result of delete() is ignored, so a file that cannot be removed stays in
        // place.
        if (fileVideo.exists())
            fileVideo.delete();

    }
}
