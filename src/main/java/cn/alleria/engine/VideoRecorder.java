package cn.alleria.engine;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;

import cn.alleria.engine.capture.BufferPool;

/**
 * recordFrame copies a texture's pixels on the caller's GL thread into a pooled buffer and queues
 * it; the recorder's own thread encodes the queued frames in order through the capture's
 * settings, and after stop finishes the recording.
 */
class VideoRecorder implements Runnable {
    private static final String TAG = "VideoRecorder";
    /** Queued by stop: every frame before it is encoded, then the recording ends. */
    private static final ByteBuffer END_OF_FRAMES = ByteBuffer.allocate(0);

    private final VideoCapture capture;
    private final BufferPool bufferPool;
    /**
     * The framebuffer is created on the first recorded frame on the GL thread and reused after
     * that. 0 means it is not created yet.
     */
    private int framebuffer = 0;

    VideoRecorder(VideoCapture capture, BufferPool bufferPool) {
        this.capture = capture;
        this.bufferPool = bufferPool;
    }

    /**
     * The thread ends once it takes the end marker from the queue.
     */
    public void start() {
        new Thread(this, TAG).start();
    }

    /**
     * Called on the GL thread that owns the texture. Frames arriving while the capture is not
     * running are dropped.
     */
    public void recordFrame(int textureId) {
        if (!capture.isRunning()) {
            return;
        }
        int width = capture.width;
        int height = capture.height;
        // Four bytes per RGBA pixel, so 320 x 240 needs 307200 bytes. The size is read on every
        // frame, so a new size gets a buffer of the new size.
        ByteBuffer frame = bufferPool.obtain(width * height * 4);
        if (framebuffer == 0) {
            int[] ids = new int[1];
            GLES20.glGenFramebuffers(1, ids, 0);
            framebuffer = ids[0];
        }
        // The caller's framebuffer is bound again afterwards, so its rendering is not disturbed.
        int[] previous = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, previous, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Reads the attached texture through the framebuffer just bound. Writing starts at
        // position 0, because obtain clears the buffer.
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, frame);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, previous[0]);
        // The buffer now belongs to the recorder thread, which returns it to the pool after
        // encoding.
        VideoCapture.frameQueue.put(frame);
    }

    /**
     * The frames queued so far are still encoded before the recording is stopped.
     */
    public void stop() {
        VideoCapture.frameQueue.put(END_OF_FRAMES);
    }

    @Override
    public void run() {
        try {
            while (true) {
                // Blocks until a frame or the end marker arrives.
                ByteBuffer frame = VideoCapture.frameQueue.take();
                // Compared by reference, so even an empty frame is never taken for the marker.
                if (frame == END_OF_FRAMES) {
                    break;
                }
                // A frame's captureFrame and endFrame run as one step under the settings lock.
                synchronized (capture.settings) {
                    capture.settings.captureFrame(frame);
                    capture.settings.endFrame();
                }
                bufferPool.release(frame);
            }
            synchronized (capture.settings) {
                capture.settings.stopRecording();
            }
        } catch (InterruptedException e) {
            Log.w(TAG, "recorder interrupted");
        }
    }
}
