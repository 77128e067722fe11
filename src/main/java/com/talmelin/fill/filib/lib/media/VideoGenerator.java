/*
 * Runs on its own thread to encode solid green frames into an MP4 file with an AVC track at a
 * fixed 1280x720, 3 Mbit/s and 30 fps. run prepares the encoder and muxer, then calls encode while
 * mRunning is true. encode keeps drawing frames and draining output until the encoder emits its
 * end-of-stream buffer, which only comes after setRunning(false). setRunning(true) must come
 * before start, or encode never runs and release follows right after prepare.
 */
package com.talmelin.fill.filib.lib.media;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoGenerator extends Thread {

    private MediaCodec mEncoder;
    private Surface mSurface;
    private MediaMuxer mediaMuxer;
    /**
     * Each dequeueOutputBuffer call waits up to this many microseconds, which is 10 ms.
     */
    final long mTimeoutUsec;
    private int us;


    /**
     * Volatile so that setRunning from another thread stops frame production inside encode.
     */
    volatile boolean mRunning;

    private MediaCodec.BufferInfo mBufferInfo;
    private boolean isMuxerStarted;
    private String file;

    public VideoGenerator(String file) {
        this.file = file;
        mBufferInfo = new MediaCodec.BufferInfo();
        mTimeoutUsec = 10000l;
        isMuxerStarted = false;
    }

    public void setRunning(boolean running) {
        this.mRunning = running;
    }

    public void run() {
        try {
            prepare(file);
            // encode returns only at the end-of-stream buffer, which is requested only once
            // mRunning is false, so this loop normally ends after one call.
            while (mRunning) {
                encode();
            }
            //either end-of-stream or mRunning become false
        } catch (final IOException e) {

            e.printStackTrace();
        } finally {
            try {
                release();
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        }
    }


    void prepare(String filename) throws IOException {

        int width = 1280;
        int height = 720;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 3000000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);


        mediaMuxer = new MediaMuxer(filename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mSurface = mEncoder.createInputSurface();
        mEncoder.start();

    }

    void encode() {

        boolean inputEnded = false;
        // Set when the output format arrives. Samples are written to this track, which is kept per
        // encode call.
        int trackIndex = -1;

        ByteBuffer[] outputBuffers = this.mEncoder.getOutputBuffers();


        while (true) {

            // After running stops, end of input is signalled once so the encoder drains and emits
            // a buffer flagged end-of-stream.
            if (!mRunning && !inputEnded) {
                mEncoder.signalEndOfInputStream();
                inputEnded = true;
            }

            if (!inputEnded) {
                // Each pass posts one green frame to the encoder's input with no pacing, so frames
                // come as fast as the loop runs.
                Canvas canvas = mSurface.lockCanvas(new Rect(0, 0, 100, 100));
                canvas.drawColor(Color.GREEN);


                mSurface.unlockCanvasAndPost(canvas);
            }


            int encoderStatus = mEncoder.dequeueOutputBuffer(this.mBufferInfo, this.mTimeoutUsec);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output yet; keep polling until the end-of-stream buffer comes
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = this.mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                trackIndex = mediaMuxer.addTrack(this.mEncoder.getOutputFormat());
                mediaMuxer.start();
                Log.d("lol", "this.mediaMuxer.start()");
                this.isMuxerStarted = true;
            } else if (encoderStatus < 0) {
                // some other status -- ignore
            } else {
                Log.d("lol", "Status XZ");
                ByteBuffer encodedData = outputBuffers[encoderStatus];
                // Limits the buffer to the valid bytes given by offset and size before they are
                // handed to the muxer.
                encodedData.position(this.mBufferInfo.offset);
                encodedData.limit(this.mBufferInfo.offset + this.mBufferInfo.size);

                // The encoder's own presentation timestamp in mBufferInfo is written unchanged.
                this.mediaMuxer.writeSampleData(trackIndex, encodedData, this.mBufferInfo);

                this.mEncoder.releaseOutputBuffer(encoderStatus, false);
                // end of stream reached
                if ((this.mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }


        }

    }


    /**
     * The encoder is stopped before it is released. The muxer is stopped only if it started,
     * because MediaMuxer.stop on a muxer that never started throws IllegalStateException. Each
     * part is released even when prepare failed before making it or a stop fails.
     */
    void release() {

        if (this.mEncoder != null) {
            try {
                this.mEncoder.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.mEncoder.release();
        }
        if (this.mSurface != null) {
            this.mSurface.release();
        }
        if (this.mediaMuxer != null) {
            try {
                if (this.isMuxerStarted) {
                    this.mediaMuxer.stop();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.mediaMuxer.release();
        }
    }


}
