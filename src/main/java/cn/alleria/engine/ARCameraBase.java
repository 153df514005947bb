/*
 * Turns IMU readings into little-endian binary packets for camera frames. startIMU replaces any
 * previous ImuTracker, takes the realtime clock as the zero point for toSeconds, and starts the
 * tracker. poseBytes then asks the tracker for samples up to a frame timestamp and pairs each
 * linear acceleration reading with a gyro reading. It passes those pairs, with the rotation and
 * gravity values interpolated at that frame time, to buildPacket. When no samples are ready, the
 * packet holds only the frame time and a zero count.
 */
package cn.alleria.engine;

import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

public class ARCameraBase {
    private static final String TAG = ARCameraBase.class.getSimpleName();
    protected ImuTracker imu = null;
    protected int mode = 0;
    /**
     * Clock reading taken in startIMU. toSeconds subtracts it, so every time in a packet is in
     * seconds since the IMU started.
     */
    protected long baseTimeNanos;

    /**
     * Writes the frame time, a record count, then two records per ImuSample. Type 0 holds the
     * three linear acceleration values and type 1 the three gyro values, each followed by the
     * sample time. The packet ends with rotation (4 doubles), position (3), three zero doubles and
     * the pose time. With poses null only 12 bytes are written, with count 0, and cameraPose is
     * not read.
     */
    protected byte[] buildPacket(double timeStamp, List<ImuSample> poses, PoseSample cameraPose) {
        byte[] result = null;

        if (poses == null) {
            ByteBuffer buffer = ByteBuffer.allocate(8 + 4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            buffer.putDouble(timeStamp);
            buffer.putInt(0);
            result = buffer.array();
        } else {
            // Each ImuSample takes 72 bytes (two records of 4 + 24 + 8), the header 12 and the
            // pose tail 88. Two samples give 12 + 144 + 88 = 244 bytes, which the writes below
            // fill exactly.
            int reservedSize = 8 + 4 + poses.size() * (4 + 8 * 3 + 8 + 4 + 8 * 3 + 8) + 8 * 4 + 8 * 3 + 8 * 3 + 8;
            ByteBuffer buffer = ByteBuffer.allocate(reservedSize);
            buffer.order(ByteOrder.LITTLE_ENDIAN);

            buffer.putDouble(timeStamp);
            buffer.putInt(2 * poses.size());

            for (int i = 0; i < poses.size(); i++) {
                ImuSample sample = poses.get(i);
                buffer.putInt(0);

                for (int j = 0; j < 3; ++j) {
                    buffer.putDouble(sample.linearAccel[j]);
                }
                buffer.putDouble(sample.time);

                buffer.putInt(1);
                for (int j = 0; j < 3; ++j) {
                    buffer.putDouble(sample.gyro[j]);
                }
                buffer.putDouble(sample.time);
            }

            for (int i = 0; i < 4; ++i) {
                buffer.putDouble(cameraPose.rotation[i]);
            }

            for (int i = 0; i < 3; ++i) {
                buffer.putDouble(cameraPose.position[i]);
            }

            for (int i = 0; i < 3; ++i) {
                buffer.putDouble(0D);
            }

            buffer.putDouble(cameraPose.time);

            result = buffer.array();
        }
        return result;
    }

    /**
     * imu must have been set by startIMU first. collectSamples leaves both lists the same length,
     * each ending with a sample at frameTimestamp, so index i pairs matching readings.
     */
    protected byte[] poseBytes(long frameTimestamp) {
        List<SensorSample> linearAccelSamples = new ArrayList<>();
        List<SensorSample> gyroSamples = new ArrayList<>();
        SensorSample rotationSample = new SensorSample();
        SensorSample accelSample = new SensorSample();
        SensorSample prevPoseSample = new SensorSample();
        boolean hasIMUData = imu.collectSamples(linearAccelSamples, gyroSamples,
                rotationSample, accelSample, prevPoseSample, frameTimestamp);
        if (!hasIMUData) {
            return buildPacket(toSeconds(frameTimestamp), null, null);
        }

        List<ImuSample> poses = new ArrayList<>();
        for (int i = 0; i < linearAccelSamples.size(); ++i) {
            ImuSample sample = new ImuSample();
            sample.linearAccel = new double[3];
            for (int j = 0; j < 3; ++j) {
                sample.linearAccel[j] = linearAccelSamples.get(i).values[j];
            }
            sample.gyro = new double[3];
            for (int j = 0; j < 3; ++j) {
                sample.gyro[j] = gyroSamples.get(i).values[j];
            }
            // Record time is the midpoint of the pair, e.g. 1000 ns and 1002 ns give 1001 ns
            // before conversion.
            sample.time = toSeconds((linearAccelSamples.get(i).timestamp + gyroSamples.get(i).timestamp) / 2);
            poses.add(sample);
        }
        PoseSample poseSample = new PoseSample();
        poseSample.rotation = new double[4];
        for (int j = 0; j < 4; j++) {
            poseSample.rotation[j] = rotationSample.values[j];
        }
        poseSample.position = new double[3];
        for (int j = 0; j < 3; j++) {
            // The position slots carry the interpolated gravity reading.
            poseSample.position[j] = accelSample.values[j];
        }
        poseSample.time = toSeconds(accelSample.timestamp);

        byte[] retBytes = buildPacket(toSeconds(frameTimestamp), poses, poseSample);
        if (retBytes == null) {
            return buildPacket(toSeconds(frameTimestamp), null, null);
        }
        return retBytes;
    }

    /**
     * Example: baseTimeNanos + 1,500,000,000 gives 1.5 seconds.
     */
    protected double toSeconds(long timeNanos) {
        return (double) (timeNanos - baseTimeNanos) * 1e-9;
    }

    protected void releaseImu() {
        if (imu != null) {
            imu.stop();
            imu = null;
        }
    }

    public void openCamera(int cameraId, int width, int height, int screenOrientation, int cameraMode) {
    }

    public void startIMU(int startType, int packCode) {
        mode = startType;
        // Releasing first unregisters the old tracker's listeners before a new tracker registers
        // its own.
        releaseImu();
        imu = new ImuTracker(AlleRiaNative.activity);
        baseTimeNanos = SystemClock.elapsedRealtimeNanos();
        imu.start();
    }

    public void stopCamera() {
        releaseImu();
    }

    public void stopIMU() {
        releaseImu();
    }
}
