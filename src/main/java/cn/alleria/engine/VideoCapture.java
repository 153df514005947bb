/*
 * Coordinates recording of rendered frames into a video. Constructing one creates the frame queue
 * and buffer pool and makes it the instance returned by `getInstance`. `initCapturing` must run
 * before the other calls, because it creates the settings and the recorder that `captureFrame` and
 * `stopCapturing` use. `startCapturing` starts a `CaptureThread` only once settings exist.
 */
package cn.alleria.engine;

import android.os.Environment;
import android.util.Log;

import java.io.File;

import cn.alleria.engine.capture.BufferPool;
import cn.alleria.engine.capture.FrameQueue;

public class VideoCapture {

    private static VideoCapture instance = null;

    /**
     * Static, so each new `VideoCapture` replaces the queue for all users.
     */
    static FrameQueue frameQueue;
    CaptureSettings settings;

    int width=0, height=0;

    private BufferPool bufferPool=null;
    VideoRecorder recorder=null;

    private boolean paused=false;
    boolean running=false;

    public VideoCapture() {

        frameQueue = new FrameQueue();
        bufferPool = new BufferPool();
        // The most recently constructed object becomes the shared instance.
        instance = this;
    }

    public static String getDirectoryDCIM() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)+File.separator;
    }

    public static VideoCapture getInstance() {
        return instance;
    }

    public void captureFrame(int textureId) {
        recorder.recordFrame(textureId);
    }

    public void initCapturing(int sourceWidth, int sourceHeight, int dstWidth, int dstHeight) {

        CaptureSettings.setSize(sourceWidth, sourceHeight, dstWidth, dstHeight);
        width     = sourceWidth;
        height    = sourceHeight;

        settings = new CaptureSettings();

        recorder = new VideoRecorder(this, bufferPool);
    }

    public boolean isRunning() {
        return running;
    }

    public void startCapturing(String fileName) {
        if (settings != null) {
            new CaptureThread(this, fileName).start();
        }
    }

    public void stopCapturing() {
        Log.d("VideoCapture", "--- stopCapturing" );
        // `running` is cleared before the recorder is stopped, so `isRunning` reports false from
        // this point on.
        running = false;
        if (paused) {
            paused = false;
        }
        recorder.stop();
    }
}
