/*
 * Buffers sensor readings and resamples them at camera frame times. onSensorChanged appends each
 * event to a per-sensor list under a one-permit semaphore. When no rotation vector sensor exists,
 * it also fuses gravity and magnetic readings into quaternions. Once per frame, collectSamples
 * takes the same lock. It interpolates gravity and rotation at the frame time, removes every
 * buffered sample up to that time, returns the linear acceleration and gyro samples newer than the
 * previous call resampled to equal length, and ends both lists with a sample at the frame time.
 * start resets the buffers before registering sensors; stop unregisters them.
 */
package cn.alleria.engine;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

/**
 * ImuTracker using sensor data
 *
 */
public class ImuTracker implements SensorEventListener, AutoCloseable {
    private static final String TAG = ImuTracker.class.getSimpleName();

    /**
     * Timestamp of the first sensor event and the realtime clock at that moment
     */
    public static long firstTimestampNanos = -1;
    public static long baseRealtimeNanos = -1;

    /**
     * Indices of the 3x3 rotation part inside a 4x4 matrix, read transposed
     */
    public final static int[] ROTATION_INDEX_MAP = {0, 4, 8, 1, 5, 9, 2, 6, 10};

    /**
     * Lock
     */
    private Semaphore lock = new Semaphore(1);

    /**
     * Sensors
     */
    private Sensor linearAccelSensor;
    private Sensor gyroSensor;
    private Sensor accelSensor;
    private Sensor rotationSensor;

    /**
     * Sensor sample buffers
     */
    private ArrayList<SensorSample> linearAccelSamples = new ArrayList<>();
    private ArrayList<SensorSample> gyroSamples = new ArrayList<>();
    private ArrayList<SensorSample> rotationSamples = new ArrayList<>();
    private ArrayList<SensorSample> accelSamples = new ArrayList<>();

    /**
     * Backup magnetic and accel sensor value
     */
    private float[] accelValues = new float[3];
    private float[] magneticValues = new float[3];
    private Sensor magneticSensor = null;

    /**
     * Last sampled time
     */
    private long lastSampleTime = 0;

    /**
     * Activity to get sensor manager
     */
    private Activity activity;

    /**
     * Constructor
     *
     * @param activity activity used to get the sensor manager
     */
    public ImuTracker(Activity activity) {
        this.activity = activity;
    }

    /**
     * Interpolate with linear interpolation
     *
     * @param buffer input buffer
     * @param time   target time stamp
     * @return interpolated sensor sample
     */
    private static SensorSample sampleAt(List<SensorSample> buffer, long time) {
        int n = buffer.size();
        SensorSample a = buffer.get(0);
        SensorSample b = n < 2 ? a : buffer.get(n - 1);
        if (n > 2) {
            for (int i = 1; i < n; ++i) {
                if (buffer.get(i).timestamp == time) {
                    return new SensorSample(buffer.get(i).values, time);
                } else if (buffer.get(i).timestamp > time) {
                    a = buffer.get(i - 1);
                    b = buffer.get(i);
                    break;
                }
            }
        }

        float[] tmpValues = new float[a.values.length];
        if (a.timestamp == b.timestamp) {
            System.arraycopy(a.values, 0, tmpValues, 0, a.values.length);
        } else {
            float u = (float) (time - a.timestamp) / (b.timestamp - a.timestamp);
            for (int i = 0; i < a.values.length; ++i) {
                tmpValues[i] = a.values[i] + u * (b.values[i] - a.values[i]);
            }
        }
        return new SensorSample(tmpValues, time);
    }

    /**
     * Drain all the samples before that time
     *
     * @param buffer     input buffer
     * @param time       drain all the samples before this time
     * @param lastSample drained samples will be after this last sample
     * @return array list of filtered sensor samples
     */
    private static List<SensorSample> drainSamples(List<SensorSample> buffer, long time, long lastSample) {
        List<SensorSample> tmpSamples = new ArrayList<>();
        while (!buffer.isEmpty() && buffer.get(0).timestamp <= time) {
            if (buffer.get(0).timestamp > lastSample) {
                tmpSamples.add(buffer.get(0));
            }
            buffer.remove(0);
        }
        return tmpSamples;
    }

    /**
     * Align samples
     *
     * @param samples    current samples
     * @param alignSamps samples to align
     */
    private static void alignSamples(List<SensorSample> samples, List<SensorSample> alignSamps) {
        List<SensorSample> tmpSamples = new ArrayList<>();
        for (int i = 0; i < samples.size(); ++i) {
            tmpSamples.add(sampleAt(alignSamps, samples.get(i).timestamp));
        }
        alignSamps.clear();
        alignSamps.addAll(tmpSamples);
    }

    /**
     * Transform rotation matrix to quaternion
     *
     * @param rot transform matrix
     * @return transformed quaternion
     */
    private float[] toQuaternion(float[] rot) {
        float trace = rot[ROTATION_INDEX_MAP[0]] + rot[ROTATION_INDEX_MAP[4]] + rot[ROTATION_INDEX_MAP[8]];
        float qw, qx, qy, qz;
        if (trace > 0) {
            float s = 2f * (float) Math.sqrt(trace + 1d);
            qw = s / 4f;
            qx = (rot[ROTATION_INDEX_MAP[7]] - rot[ROTATION_INDEX_MAP[5]]) / s;
            qy = (rot[ROTATION_INDEX_MAP[2]] - rot[ROTATION_INDEX_MAP[6]]) / s;
            qz = (rot[ROTATION_INDEX_MAP[3]] - rot[ROTATION_INDEX_MAP[1]]) / s;
        } else if (((rot[ROTATION_INDEX_MAP[0]] > rot[ROTATION_INDEX_MAP[4]]) & (rot[ROTATION_INDEX_MAP[0]] > rot[ROTATION_INDEX_MAP[8]]))) {
            float s = 2f * (float) Math.sqrt(1d + rot[ROTATION_INDEX_MAP[0]] - rot[ROTATION_INDEX_MAP[4]] - rot[ROTATION_INDEX_MAP[8]]);
            qw = (rot[ROTATION_INDEX_MAP[7]] - rot[ROTATION_INDEX_MAP[5]]) / s;
            qx = s / 4f;
            qy = (rot[ROTATION_INDEX_MAP[1]] + rot[ROTATION_INDEX_MAP[3]]) / s;
            qz = (rot[ROTATION_INDEX_MAP[2]] + rot[ROTATION_INDEX_MAP[6]]) / s;
        } else if (rot[ROTATION_INDEX_MAP[4]] > rot[ROTATION_INDEX_MAP[8]]) {
            float s = 2f * (float) Math.sqrt(1d + rot[ROTATION_INDEX_MAP[4]] - rot[ROTATION_INDEX_MAP[0]] - rot[ROTATION_INDEX_MAP[8]]);
            qw = (rot[ROTATION_INDEX_MAP[2]] - rot[ROTATION_INDEX_MAP[6]]) / s;
            qx = (rot[ROTATION_INDEX_MAP[1]] + rot[ROTATION_INDEX_MAP[3]]) / s;
            qy = s / 4f;
            qz = (rot[ROTATION_INDEX_MAP[5]] + rot[ROTATION_INDEX_MAP[7]]) / s;
        } else {
            float s = 2f * (float) Math.sqrt(1d + rot[ROTATION_INDEX_MAP[8]] - rot[ROTATION_INDEX_MAP[0]] - rot[ROTATION_INDEX_MAP[4]]);
            qw = (rot[ROTATION_INDEX_MAP[3]] - rot[ROTATION_INDEX_MAP[1]]) / s;
            qx = (rot[ROTATION_INDEX_MAP[2]] + rot[ROTATION_INDEX_MAP[6]]) / s;
            qy = (rot[ROTATION_INDEX_MAP[5]] + rot[ROTATION_INDEX_MAP[7]]) / s;
            qz = s / 4f;
        }
        return new float[]{-qx, -qy, -qz, qw};
    }

    /**
     * Reset values
     */
    private void reset() {
        linearAccelSamples.clear();
        gyroSamples.clear();
        rotationSamples.clear();
        accelSamples.clear();

        firstTimestampNanos = -1;
        baseRealtimeNanos = -1;

        // Seeds rotation with the identity quaternion and gravity with 9.8 on z at time 0. This
        // lets the first collectSamples succeed before any rotation or gravity event arrives.
        SensorSample seedSample = new SensorSample();
        seedSample.values = new float[]{0, 0, 0, 1f};
        seedSample.timestamp = 0;
        rotationSamples.add(seedSample);

        seedSample = new SensorSample();
        seedSample.values = new float[]{0, 0, 9.8f};
        seedSample.timestamp = 0;
        accelSamples.add(seedSample);

        // With both null, fusion waits for a fresh gravity reading and a fresh magnetic reading.
        accelValues = null;
        magneticValues = null;
    }

    /**
     * Register IMU sensors
     */
    private void registerSensors() {
        SensorManager sensorMan = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);

        linearAccelSensor = sensorMan.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        gyroSensor = sensorMan.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        accelSensor = sensorMan.getDefaultSensor(Sensor.TYPE_GRAVITY);

        // Use game rotation instead of normal rotation
        rotationSensor = sensorMan.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (rotationSensor == null) {
            rotationSensor = sensorMan.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }

        // Use magnetic sensor if there is no rotation sensor
        if (rotationSensor == null) {
            // Only when neither rotation vector exists; the magnetic readings then feed the fusion
            // in onSensorChanged.
            magneticSensor = sensorMan.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        }

        Sensor[] sensors = new Sensor[]{linearAccelSensor, gyroSensor, accelSensor, rotationSensor, magneticSensor};
        String sensorInfo = "";
        for (int i = 0; i < sensors.length; i++) {
            if (sensors[i] != null) {
                // Only sensors the device has are registered, all at the fastest rate.
                sensorMan.registerListener(this, sensors[i], SensorManager.SENSOR_DELAY_FASTEST);
                sensorInfo += sensors[i].getName() + " support\uff1ature \n";
            }
        }
        UnityActivityHelper.sendMessageToUnity(MessageCode.LOG_INFO, sensorInfo);
    }

    /**
     * Unregister sensors
     */
    private void unregisterSensors() {
        ((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
    }

    /**
     * Start IMU service
     */
    public void start() {
        UnityActivityHelper.sendMessageToUnity(MessageCode.LOG_INFO, "IMU Start");
        reset();
        registerSensors();
    }

    /**
     * Sample IMU data
     *
     * @param linearAccelSampsOut linear acceleration sample output
     * @param gyroSampsOut        angular acceleration sample output
     * @param rotationSampOut     rotation sample output
     * @param accelSampOut        accelerometer sample output
     * @param prevPoseSampOut     previous pose sample output, always cleared
     * @param frameTimestamp      frame time stamp
     * @return whether could sample imu sensor data
     */
    public boolean collectSamples(List<SensorSample> linearAccelSampsOut, List<SensorSample> gyroSampsOut,
                                  SensorSample rotationSampOut, SensorSample accelSampOut, SensorSample prevPoseSampOut, long frameTimestamp) {

        // Cleared first, so on a false return the values are null and the timestamps are -1.
        linearAccelSampsOut.clear();
        gyroSampsOut.clear();
        rotationSampOut.values = null;
        rotationSampOut.timestamp = -1;
        accelSampOut.values = null;
        accelSampOut.timestamp = -1;
        prevPoseSampOut.values = null;
        prevPoseSampOut.timestamp = -1;

        try {
            lock.acquire();
            if (accelSamples.size() == 0 || rotationSamples.size() == 0 ||
                    linearAccelSamples.size() == 0 || gyroSamples.size() == 0) {
                return false;
            }

            // Each value is interpolated before its buffer is drained, because draining removes
            // the earlier sample that brackets the frame time.
            accelSampOut.values = sampleAt(accelSamples, frameTimestamp).values;
            accelSampOut.timestamp = frameTimestamp;
            drainSamples(accelSamples, frameTimestamp, lastSampleTime);

            rotationSampOut.values = sampleAt(rotationSamples, frameTimestamp).values;
            rotationSampOut.timestamp = frameTimestamp;
            drainSamples(rotationSamples, frameTimestamp, lastSampleTime);

            // The frame-time samples are appended after alignment, so each list ends with a sample
            // at frameTimestamp and the lengths stay equal.
            SensorSample linearAccelSamp = sampleAt(linearAccelSamples, frameTimestamp);
            linearAccelSampsOut.addAll(drainSamples(linearAccelSamples, frameTimestamp, lastSampleTime));
            SensorSample gyroSamp = sampleAt(gyroSamples, frameTimestamp);
            gyroSampsOut.addAll(drainSamples(gyroSamples, frameTimestamp, lastSampleTime));

            if (linearAccelSampsOut.size() < gyroSampsOut.size()) {
                alignSamples(linearAccelSampsOut, gyroSampsOut);
            } else if (gyroSampsOut.size() < linearAccelSampsOut.size()) {
                alignSamples(gyroSampsOut, linearAccelSampsOut);
            }

            linearAccelSampsOut.add(linearAccelSamp);
            gyroSampsOut.add(gyroSamp);

            // A sample that arrives later but is stamped at or before this frame is dropped by the
            // next drain.
            lastSampleTime = frameTimestamp;
        } catch (InterruptedException e) {
            throw new RuntimeException("Can not acquire IMU lock");
        } finally {
            lock.release();
        }
        return true;
    }

    /**
     * Stop imu sensor
     */
    public void stop() {
        UnityActivityHelper.sendMessageToUnity(MessageCode.LOG_INFO, "IMU Stop");
        unregisterSensors();
    }

    @Override
    public void close() {
        this.reset();
        this.stop();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Copied so the stored sample does not share the event's array.
        float[] values = new float[sensorEvent.values.length];
        System.arraycopy(sensorEvent.values, 0, values, 0, sensorEvent.values.length);
        long timestamp = sensorEvent.timestamp;
        Sensor sensor = sensorEvent.sensor;

        // Record the first sensor timestamp
        if (firstTimestampNanos == -1) {
            firstTimestampNanos = timestamp;
            baseRealtimeNanos = SystemClock.elapsedRealtimeNanos();
        }

        SensorSample sample = new SensorSample(values, timestamp);
        try {
            lock.acquire();
            if (sensor == linearAccelSensor) {
                linearAccelSamples.add(sample);
            } else if (sensor == gyroSensor) {
                gyroSamples.add(sample);
            } else if (sensor == rotationSensor) {
                rotationSamples.add(sample);
            } else if (sensor == accelSensor) {
                accelSamples.add(sample);
                accelValues = values;
            } else if (sensor == magneticSensor) {
                magneticValues = values;
            }

            // Runs only on gravity or magnetic events, once both readings are present. When a
            // rotation vector sensor exists, no magnetic sensor is registered, so magneticValues
            // stays null and this block never runs.
            if ((sensor == accelSensor || sensor == magneticSensor)
                    && accelValues != null && magneticValues != null) {
                float[] sensorRotation = new float[16];
                // getRotationMatrix returns false when it cannot compute a matrix; no rotation
                // sample is added then, but both readings are still cleared.
                if (SensorManager.getRotationMatrix(sensorRotation, new float[16], accelValues, magneticValues)) {
                    float[] transformedRotation = new float[16];
                    // Remapping X to X and Y to Y keeps the device axes unchanged.
                    SensorManager.remapCoordinateSystem(sensorRotation, SensorManager.AXIS_X,
                            SensorManager.AXIS_Y, transformedRotation);
                    // Convert to quaternion, in a new sample: this event's sample may be gravity's
                    rotationSamples.add(new SensorSample(toQuaternion(transformedRotation), timestamp));
                }

                // Clearing both means each fused rotation uses one new reading of each sensor.
                accelValues = null;
                magneticValues = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Can not acquire IMU lock");
        } finally {
            lock.release();
        }

    }
}
