package cn.alleria.engine.capture;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Frames in capture order, from the GL thread to the recorder thread. put never blocks; take
 * waits for the next frame.
 */
public class FrameQueue {
    /**
     * Unbounded, so offer always succeeds: no frame is dropped and put never waits.
     */
    private final LinkedBlockingQueue<ByteBuffer> frames = new LinkedBlockingQueue<>();

    public void put(ByteBuffer frame) {
        frames.offer(frame);
    }

    public ByteBuffer take() throws InterruptedException {
        return frames.take();
    }
}
