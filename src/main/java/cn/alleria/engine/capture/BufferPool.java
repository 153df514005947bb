package cn.alleria.engine.capture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayDeque;
import java.util.Iterator;

/**
 * Direct buffers for captured frames. The GL thread obtains them and the recorder thread gives
 * them back once a frame is encoded, so both methods lock the pool.
 */
public class BufferPool {
    /**
     * Release pushes at the head, so the most recently returned buffer is found first.
     */
    private final ArrayDeque<ByteBuffer> free = new ArrayDeque<>();

    /**
     * A returned buffer of that size if there is one, else a new one. Its position is 0 and its
     * limit is size.
     */
    public synchronized ByteBuffer obtain(int size) {
        // Only an exact capacity match is reused. Buffers of other sizes stay in the pool.
        Iterator<ByteBuffer> it = free.iterator();
        while (it.hasNext()) {
            ByteBuffer buffer = it.next();
            if (buffer.capacity() == size) {
                it.remove();
                // Position goes back to 0 and the limit to capacity, which here equals size.
                buffer.clear();
                return buffer;
            }
        }
        // Native byte order is what GL reads and writes.
        return ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
    }

    public synchronized void release(ByteBuffer buffer) {
        free.push(buffer);
    }
}
