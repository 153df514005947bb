package cn.alleria.engine;

/**
 * buildPacket reads three linear acceleration values, three gyro values, and time.
 */
public class ImuSample {
    /**
     * Each array needs at least three entries; buildPacket reads indices 0 to 2.
     */
    public double[] linearAccel;
    public double[] gyro;
    public double time;
}
