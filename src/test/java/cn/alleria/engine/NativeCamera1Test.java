/*
 * Robolectric tests that drive NativeCamera1 through its preview callback and sensor events. setUp
 * registers a back camera as id 0 and a front one as id 1, and linear acceleration, gyroscope and
 * gravity sensors; each test may add one more sensor to choose a path. RecordingCamera records
 * every packet that buildPacket makes, and the tests decode them as little-endian: 12 bytes when
 * no IMU data goes with the frame, else a 12-byte header, 72 bytes per IMU sample and an 88-byte
 * trailer. tearDown stops the IMU and the camera, whose field is static, so one test's camera does
 * not carry into the next.
 */
package cn.alleria.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeCamera1Test {
    /**
     * Every value is exact in binary, so widening to double keeps it unchanged and the packet
     * checks can use zero tolerance.
     */
    private static final float[] LINEAR = {0.5f, -1.25f, 2f};
    private static final float[] GYRO = {0.125f, 0.25f, -0.5f};
    private static final float[] GRAVITY = {0f, 9.75f, 0.5f};
    private static final float[] ROTATION = {0f, 0.5f, 0f, 0.75f};

    /** Keeps each metadata packet that a frame hands to the native library. */
    static class RecordingCamera extends NativeCamera1 {
        /**
         * One entry per frame, in arrival order, so index i is the i-th frame since the camera was
         * opened.
         */
        final List<byte[]> packets = new ArrayList<>();

        @Override
        protected byte[] buildPacket(double timeStamp, List<ImuSample> poses, PoseSample cameraPose) {
            // The real packet is built and returned unchanged; the subclass only keeps a copy of
            // the reference.
            byte[] packet = super.buildPacket(timeStamp, poses, cameraPose);
            packets.add(packet);
            return packet;
        }
    }

    private Activity activity;
    private SensorManager sensors;
    private final RecordingCamera arCamera = new RecordingCamera();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The helper is initialized with the test activity before any camera call is made.
        UnityActivityHelper.initialize(activity);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // These ids let getLastOpenedCameraId show which facing openCamera chose.
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Rotation-vector and magnetic sensors are left out here; the tests that need them add
        // them.
        addSensors(Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY);
    }

    private void addSensors(int... types) {
        for (int type : types) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
    }

    @After
    public void tearDown() {
        arCamera.stopIMU();
        arCamera.stopCamera();
    }

    /**
     * camera is private and static, so it is read by reflection with a null instance.
     */
    private static Camera openedCamera() throws Exception {
        Field field = NativeCamera1.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(null);
    }

    private void frame() throws Exception {
        // 320 * 240 * 3 / 2 = 115200 bytes, the size of one 4:2:0 frame at 320x240.
        shadowOf(openedCamera()).invokePreviewCallback(new byte[320 * 240 * 3 / 2]);
    }

    private void sensorEvent(int type, float[] values, long timestamp) {
        // The sensor is looked up by type among those added, and timestamps share the nanosecond
        // clock of SystemClock.elapsedRealtimeNanos.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(type)).setValues(values).setTimestamp(timestamp).build());
    }

    @Test
    public void openCameraOpensTheFacingAskedForWithTheBestSizeAndFpsRange() throws Exception {
        // The stand-in camera offers 320x240 and 640x480, and fps ranges 15-15 and 10-30.
        arCamera.openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, 320, 240, 0, 0);
        // Front facing maps to id 1 as set up in setUp.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        Camera.Parameters parameters = openedCamera().getParameters();
        assertEquals(320, parameters.getPreviewSize().width);
        int[] fps = new int[2];
        parameters.getPreviewFpsRange(fps);
        // Preview fps values are in thousandths, so 15000 is 15 frames per second.
        assertArrayEquals(new int[]{15000, 15000}, fps);

        // No size matches 1280x720: the nearest one other than 640x480 is taken, though at index 0.
        arCamera.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 1280, 720, 0, 0);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertEquals(320, openedCamera().getParameters().getPreviewSize().width);
    }

    @Test
    public void framesCarryImuPosesOnceSensorDataHasCome() throws Exception {
        arCamera.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 320, 240, 0, 0);
        frame();
        // Before startIMU the frame carries only the 12-byte header.
        assertEquals(12, arCamera.packets.get(0).length);

        addSensors(Sensor.TYPE_GAME_ROTATION_VECTOR);
        arCamera.startIMU(0, 0);
        // Read from the same clock the sensor timestamps use, so the events fall at the time the
        // frames see.
        long t0 = SystemClock.elapsedRealtimeNanos();
        sensorEvent(Sensor.TYPE_LINEAR_ACCELERATION, LINEAR, t0);
        sensorEvent(Sensor.TYPE_GYROSCOPE, GYRO, t0);
        // Gravity and rotation also come one second later, unchanged, so the frame's value lies
        // between two equal samples.
        for (long t : new long[]{t0, t0 + 1_000_000_000L}) {
            sensorEvent(Sensor.TYPE_GRAVITY, GRAVITY, t);
            sensorEvent(Sensor.TYPE_GAME_ROTATION_VECTOR, ROTATION, t);
        }
        // The first frame after the data aligns the camera clock with the IMU clock; the next
        // one, 200 ms later, is stamped at least that much later.
        frame();
        Thread.sleep(200);
        frame();
        assertEquals(12, arCamera.packets.get(1).length);

        // One sensor sample and the sample at the frame's time: n = 2.
        ByteBuffer packet = ByteBuffer.wrap(arCamera.packets.get(2)).order(ByteOrder.LITTLE_ENDIAN);
        // 12 + 144 + 88 = 244 bytes: an 8-byte frame time and a 4-byte record count in the header.
        assertEquals(12 + 72 * 2 + 88, packet.remaining());
        double frameTime = packet.getDouble();
        // The frame time is in seconds, so 200 ms gives at least 0.2.
        assertTrue(String.valueOf(frameTime), frameTime >= 0.2 && frameTime < 1);
        assertEquals(4, packet.getInt());
        // The count of 4 is two samples times two records; each record is an int type (0 linear, 1
        // gyro), three doubles and a skipped double time, 36 bytes, so two records make the 72
        // bytes per sample.
        for (int i = 0; i < 2; i++) {
            assertEquals(0, packet.getInt());
            assertValues(LINEAR, packet);
            packet.getDouble();
            assertEquals(1, packet.getInt());
            assertValues(GYRO, packet);
            packet.getDouble();
        }
        // Trailer: four rotation values, three gravity values, three zeros and the frame time
        // again, 10 * 8 + 8 = 88 bytes.
        assertValues(ROTATION, packet);
        assertValues(GRAVITY, packet);
        assertValues(new float[3], packet);
        assertEquals(frameTime, packet.getDouble(), 0);

        arCamera.stopIMU();
        frame();
        // After stopIMU frames go back to the bare 12-byte packet.
        assertEquals(12, arCamera.packets.get(3).length);
    }

    @Test
    public void withoutRotationSensorsTheFrameGetsGravityInterpolatedAcrossTheGap() throws Exception {
        // A magnetic field sensor but no rotation vector sensor.
        addSensors(Sensor.TYPE_MAGNETIC_FIELD);
        arCamera.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 320, 240, 0, 0);
        arCamera.startIMU(0, 0);
        long t0 = SystemClock.elapsedRealtimeNanos();
        sensorEvent(Sensor.TYPE_LINEAR_ACCELERATION, LINEAR, t0);
        sensorEvent(Sensor.TYPE_GYROSCOPE, GYRO, t0);
        // Gravity follows the magnetic field, at the start and 3 s later.
        float[][] gravity = {GRAVITY, {0f, 9.25f, 1.5f}};
        for (int i = 0; i < 2; i++) {
            // The two samples land at t0 and t0 + 3 s.
            sensorEvent(Sensor.TYPE_MAGNETIC_FIELD, new float[]{0f, 20f, -40f}, t0 + i * 3_000_000_000L);
            sensorEvent(Sensor.TYPE_GRAVITY, gravity[i], t0 + i * 3_000_000_000L);
        }
        // Halfway through that gap, the frame's gravity lies halfway between the two samples.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500));
        frame();
        frame();

        // The gravity values follow the rotation's four in the packet's 88-byte trailer.
        byte[] packet = arCamera.packets.get(1);
        ByteBuffer gravityValues = ByteBuffer.wrap(packet).order(ByteOrder.LITTLE_ENDIAN);
        // The trailer starts 88 bytes before the end, and 32 more bytes skip the four rotation
        // doubles.
        gravityValues.position(packet.length - 88 + 32);
        // Midpoints of the two samples: (9.75 + 9.25) / 2 = 9.5 and (0.5 + 1.5) / 2 = 1; the small
        // tolerance allows for the interpolation's rounding.
        for (float value : new float[]{0f, 9.5f, 1f}) {
            assertEquals(value, gravityValues.getDouble(), 1e-3);
        }
    }

    /**
     * Compares exactly, which holds because the float constants are exact in binary.
     */
    private static void assertValues(float[] expected, ByteBuffer packet) {
        for (float value : expected) {
            assertEquals(value, packet.getDouble(), 0);
        }
    }
}
