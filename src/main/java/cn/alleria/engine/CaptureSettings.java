/*
 * Records GL frames into an AVC (H.264) MP4 file through MediaCodec and MediaMuxer. startRecording
 * creates the encoder and muxer for the static size set by setSize. The first captureFrame
 * configures the encoder with an input surface that shares the current EGL context, then starts
 * it. Each frame is drawn by captureFrame; endFrame then writes pending encoder output to the
 * muxer, stamps the frame with the time since startRecording and swaps it into the encoder.
 * stopRecording drains to end of stream, which sends VIDEO_CAPTURE_SUCCESS with the output path,
 * and then releases the encoder, muxer and surface.
 */
package cn.alleria.engine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.util.Log;

import cn.alleria.engine.gles.EncoderSurface;
import cn.alleria.engine.gles.FrameRenderer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class CaptureSettings {
    private static final Object lock = new Object();
    /**
     * Static, so a single setSize call sets the size for every instance. It must come before the
     * first captureFrame, which configures the encoder with these values.
     */
    private static int videoWidth;
    private static int videoHeight;
    private static int version = 1;

    public static void setSize(int width, int height, int dstWidth, int dstHeight) {
        videoWidth = width;
        videoHeight = height;
    }

    /**
     * encoder相关
     */
    private boolean configured = false;
    private MediaCodec encoder = null;
    private MediaMuxer mMuxer = null;
    private EncoderSurface surface;
    private MediaFormat format;
    private FrameRenderer renderer = new FrameRenderer();
    /**
     * System.nanoTime at startRecording. endFrame subtracts it to get each frame's presentation
     * time.
     */
    private long startTimeNanos = 0;
    /**
     * Set only once the muxer has started, when the encoder reports its output format.
     */
    private int trackIndex = -1;
    private boolean muxerStarted = false;
    private MediaCodec.BufferInfo bufferInfo;
    private String outputPath;

    /**
     * Writes pending encoder output to the muxer; with endOfStream set,
     * signals end of input and waits until the end of stream is reached
     */
    private void drainEncoder(boolean endOfStream) {
        if (endOfStream) {
            Log.d("MP4Recorder", "sending EOS to encoder");
            encoder.signalEndOfInputStream();
        }

        ByteBuffer[] outputBuffers = encoder.getOutputBuffers();
        while (true) {
            // Waits up to 10 ms, since the timeout is in microseconds. Without end of stream, an
            // empty queue ends the call. With it, the loop keeps polling until the end-of-stream
            // buffer arrives.
            int bufferIndex = encoder.dequeueOutputBuffer(bufferInfo, 10000L);
            if (bufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }

                Log.d("MP4Recorder", "no output available, spinning to await EOS");
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = encoder.getOutputBuffers();
            } else if (bufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format change comes before the first encoded buffer, so the track is added
                // and the muxer started here, once per recording.
                if (!muxerStarted) {
                    MediaFormat outputFormat = encoder.getOutputFormat();
                    trackIndex = mMuxer.addTrack(outputFormat);
                    mMuxer.start();
                    muxerStarted = true;
                }
            } else if (bufferIndex < 0) {
                Log.w("MP4Recorder", "unexpected result from encoder.dequeueOutputBuffer: " + bufferIndex);
            } else {
                ByteBuffer outputBuffer = outputBuffers[bufferIndex];
                if (outputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + bufferIndex + " was null");
                }

                // Codec config buffers are released without being written.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    bufferInfo.size = 0;
                }

                if (bufferInfo.size != 0) {
                    // Limits the buffer to the encoded bytes before it goes to the muxer.
                    outputBuffer.position(bufferInfo.offset);
                    outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                    mMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                }

                encoder.releaseOutputBuffer(bufferIndex, false);
                // The end-of-stream flag ends it. Success is reported only when the end was requested.
                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w("MP4Recorder", "reached end of stream unexpectedly");
                    } else {
                        Log.d("MP4Recorder", "end of stream reached");
                        UnityActivityHelper.sendMessageToUnity(MessageCode.VIDEO_CAPTURE_SUCCESS, outputPath);
                    }
                    return;
                }
            }
        }
    }

    private void prepareEncoder(String output) {
        outputPath = output;
        MediaFormat videoFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, videoWidth, videoHeight);
        videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // 14 Mbit/s at 30 fps, with a key frame every 10 seconds, that is every 300 frames at that
        // rate.
        videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, 14000000);
        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        MediaCodec codec = null;

        // A creation failure is only logged and leaves encoder null, just as a muxer failure
        // leaves mMuxer null.
        try {
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (Throwable e) {
            Log.d("MP4Recorder", "runVideoEncoding got error: " + e);
        }

        this.encoder = codec;
        this.format = videoFormat;

        try {
            this.mMuxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            Log.e("MP4Recorder", Log.getStackTraceString(e));
        }

    }

    public void stopRecording() {
        Log.d("MP4Recorder", "stop");
        // Draining with end of stream comes before stopping the muxer, so the last samples are
        // written. The releases run even when that throws, as when no frame started the encoder.
        try {
            drainEncoder(true);
            mMuxer.stop();
            encoder.stop();
        } finally {
            mMuxer.release();
            encoder.release();
            if (surface != null) {
                surface.release();
            }
        }
    }

    /**
     * Must run with an EGL context current, because the encoder surface shares it. MediaCodec
     * needs configure before createInputSurface, and both before start.
     */
    public void setupEncoderSurface(int width, int height) {
        renderer.setSize(width, height);
        renderer.begin();
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        surface = new EncoderSurface(encoder.createInputSurface(), EGL14.eglGetCurrentContext());
        encoder.start();
        surface.makeCurrent();
        renderer.end();
    }

    public void startRecording(String output) {
        prepareEncoder(output);
        this.startTimeNanos = System.nanoTime();
        bufferInfo = new MediaCodec.BufferInfo();
    }

    /**
     * The first call configures and starts the encoder, so startRecording and setSize must come
     * before it. Each call must be followed by endFrame.
     */
    public void captureFrame(ByteBuffer frame) {
        if (!configured) {
            Log.d("MP4Recorder", "beginCaptureFrame config videoWidth=" + videoWidth + "  videoHeight=" + videoHeight);
            setupEncoderSurface(videoWidth, videoHeight);
            configured = true;
        }
        // Between renderer.begin and endFrame's renderer.end, the encoder surface is current. The
        // renderer's texture, loaded from the frame bytes, is drawn onto it.
        renderer.begin();
        surface.makeCurrent();
        renderer.loadFrame(frame);

        this.surface.drawTexture(this.renderer.getTextureId());
    }

    public void endFrame() {
        Log.d("MP4Recorder", "endCaptureFrame");
        // Output so far is written to the muxer before swapBuffers submits this frame.
        this.drainEncoder(false);
        long elapsedNanos = System.nanoTime() - this.startTimeNanos;
        // The presentation time is set before swapBuffers hands the frame to the encoder.
        this.surface.setPresentationTime(elapsedNanos);
        this.surface.swapBuffers();
        this.renderer.end();
    }
}
