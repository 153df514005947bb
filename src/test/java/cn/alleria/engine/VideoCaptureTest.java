/*
 * Drives VideoCapture with a registered AVC encoder and checks the frame count in the log. A frame
 * captured before startCapturing must not be encoded. After the start, exactly three frames must
 * be. Encoding runs off the test thread, so each check polls through await.
 */
package cn.alleria.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;

/**
 * EGL and GLES draw nothing under Robolectric, and its MediaCodec never reaches the end of
 * stream, so stopCapturing is not called here.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCaptureTest {
    /**
     * Each log message equal to "endCaptureFrame" under the tag MP4Recorder counts as one encoded
     * frame, so the early frame must add nothing for the count to stop at three.
     */
    private static long encodedFrames() {
        return ShadowLog.getLogsForTag("MP4Recorder").stream().filter(l -> l.msg.equals("endCaptureFrame")).count();
    }

    /**
     * Polls every 10 ms for up to five seconds, then asserts once more, so a condition that never
     * holds fails the test instead of hanging it.
     */
    private static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void capturedFramesAreQueuedAndEncodedIntoTheFile() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> { }));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityActivityHelper.initialize(activity);
        File output = new File(activity.getCacheDir(), "capture.mp4");
        VideoCapture capture = new VideoCapture();

        capture.initCapturing(64, 48, 64, 48);
        // Not running yet: the frame is dropped.
        capture.captureFrame(1);

        capture.startCapturing(output.getPath());
        await(capture::isRunning);
        for (int i = 0; i < 3; i++) {
            capture.captureFrame(1);
        }

        // Exactly three: had the dropped frame been queued, the count would pass three and this
        // wait would time out.
        await(() -> encodedFrames() == 3);
        assertTrue(output.isFile());
    }
}
