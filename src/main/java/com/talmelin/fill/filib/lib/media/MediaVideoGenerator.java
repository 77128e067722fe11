/*
 * Encodes frames drawn by a listener into an MP4 file with a video/avc track. mkVideo configures
 * an encoder with a surface as input, plus a muxer. Each loop pass has the listener draw one
 * frame, polls one encoder output, and writes any encoded sample with a timestamp spaced us
 * microseconds from the last. The loop ends when outputDone turns true, either through
 * setOutputDone or, with finish style 2, after the duration's frame count is written. Resources
 * are released on every exit, and onSuccess follows only when no exception escaped.
 */
package com.talmelin.fill.filib.lib.media;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.talmelin.fill.filib.lib.IMediaVideoListener;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaVideoGenerator {
    private static final String OUTPUT_MIME = "video/avc";

    private static final String TAG = MediaVideoGenerator.class.getSimpleName();
    private static final int TIMEOUT_USEC = 20000;

    private MediaMuxer mediaMuxer;
    private MediaCodec mEncoder;

    private long presentationTimeUs;
    /**
     * 2.5 Mbit/s target bitrate.
     */
    private int bitrate = 2500000;
    private int frameRate = 30;
    /**
     * Key frame interval in seconds, so one sync frame is requested each second.
     */
    private int keyFrameInterval = 1;
    /**
     * Volatile so that setOutputDone called from another thread is seen by the encoding loop.
     */
    private volatile boolean outputDone;
    private boolean isMuxerStarted;
    private boolean isCodecStarted;
    private int nbEncoded = 0;
    /**
     * 1000000 / 30 gives 33333 microseconds. This value spaces the written timestamps, and
     * setFrameRate does not change it.
     */
    private int us = 1000000 / 30;
    /**
     * Only the value 2 is checked; it stops encoding by frame count.
     */
    private int finishStyle;
    private final IMediaVideoListener callback;

    public MediaVideoGenerator(final IMediaVideoListener callback, int finishStyle) {
        this.callback = callback;
        this.nbEncoded = 0;
        this.finishStyle = finishStyle;
    }

    /**
     * Set microseconds between two output frames.
     *
     * @param us
     */
    public void setUs(int us) {
        this.us = us;
    }

    /**
     * @param duration: time in seconds
     */
    public void mkVideo(float duration, int width, int height, final String filePath) throws IOException {

        // Truncates, so 30 fps times 2.5 s gives 75 and 0.05 s gives 1. A result of 0 is never
        // matched, because the count is compared only after it is incremented. nbEncoded,
        // presentationTimeUs and outputDone are not reset here, so they carry over from an earlier
        // call on the same instance.
        int nbFrames = (int) (frameRate * duration);
        isMuxerStarted = false;

        mediaMuxer = new MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mEncoder = MediaCodec.createEncoderByType(OUTPUT_MIME);


        MediaFormat mediaFormat = MediaFormat.createVideoFormat(OUTPUT_MIME, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // Surface color format means input frames come from the surface created below, not from
        // filled input buffers.
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
        try {
            mEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            throw e;
        }

        // The input surface must be created after configure and before start.
        Surface mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();
        isCodecStarted = true;

        // Output data is looked up in this array by the index that dequeueOutputBuffer returns.
        // The array is refreshed when the codec reports the buffers changed.
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
        int mTrackIndex = -1;

        try {
        while (!outputDone) {
            // The listener draws each frame on the locked canvas, so every pass feeds one more
            // frame to the encoder before output is polled.
            Canvas mCanvas = mInputSurface.lockCanvas(new Rect(0, 0, width, height));
            callback.onFrameGenerate(mCanvas);
            mInputSurface.unlockCanvasAndPost(mCanvas);
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                encoderOutputBuffers = mEncoder.getOutputBuffers();

            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {


                // The encoder reports its output format once before producing data. That format
                // adds the single muxer track, and a second report aborts.
                if (isMuxerStarted) {
                    throwException("format changed twice");
                }

                mTrackIndex = mediaMuxer.addTrack(mEncoder.getOutputFormat());
                mediaMuxer.start();
                isMuxerStarted = true;

            } else if (encoderStatus < 0) {
                throwException("unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {

                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throwException("encoderOutputBuffer " + encoderStatus + " was null");
                }
                // Codec config data is already part of the format given to addTrack, so its size
                // is set to 0 to skip writing it.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!isMuxerStarted) {
                        throwException("media muxer hasn't started");
                    }

                    // The encoder's timestamp is replaced with a steady count. The first sample
                    // gets 33333 and the second 66666.
                    presentationTimeUs = presentationTimeUs + us;
                    mBufferInfo.presentationTimeUs = presentationTimeUs;
                    if (mTrackIndex == -1) {
                        throwException("media video track not set yet");
                    }
                    mediaMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    nbEncoded++;


                    // With nbFrames at 75, the loop stops right after the 75th written sample.
                    // More frames than that may have been drawn, because some passes return no
                    // output.
                    if (finishStyle == 2 && nbEncoded == nbFrames) {
                        Log.v("testing", "nu " + nbFrames);
                        outputDone = true;
                    }
                }
                // Every dequeued buffer goes back to the codec, including skipped config buffers,
                // or the encoder runs out of output buffers.
                mEncoder.releaseOutputBuffer(encoderStatus, false);
            }
        }
        } catch (RuntimeException e) {
            // Errors go to the listener and are then rethrown, so onSuccess is not reached.
            callback.onError(e.getMessage());
            throw e;
        } finally {
            // The codec, its input surface and the muxer are stopped and released however the
            // loop ends, so the file is finalized.
            if (mEncoder != null) {
                if (isCodecStarted) {
                    mEncoder.stop();
                }
                mEncoder.release();
            }
            mInputSurface.release();
            if (mediaMuxer != null) {
                try {
                    if (isMuxerStarted) {
                        mediaMuxer.stop();
                    }
                } finally {
                    mediaMuxer.release();
                }
            }
        }
        callback.onSuccess();
    }


    public int getNbEncoded() {
        return nbEncoded;
    }

    private static long computePresentationTime(int frameIndex, int frameRate) {
        return 1000000 * frameIndex / frameRate;
    }

    /**
     * Wraps the message in a RuntimeException, so the catch around the loop reports it through
     * onError.
     */
    private static void throwException(String message) {
        throw new RuntimeException(message);
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setOutputDone(boolean outputDone) {
        this.outputDone = outputDone;
    }


}
