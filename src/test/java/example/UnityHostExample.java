/*
 * Runs one scene that calls the plug-ins' entry points in order, answering with Robolectric
 * shadows where other apps or hardware would. Before each call, step prints the AR engine's Unity
 * messages logged since the previous step, so output lines up under the call that caused it.
 * Payment, SMS and image-pick answers reach Unity through System.out. The camera and IMU steps
 * share the Camera read from NativeCamera1's static field.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.melvonix.ziwumei.AndroidDirectCall;
import com.melvonix.ziwumei.UnityMessages;
import com.melvonix.ziwumei.plugins.ImagePickActivity;
import com.melvonix.ziwumei.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.alleria.engine.NativeCamera1;
import cn.alleria.engine.UnityActivityHelper;

/**
 * Plays Unity's part, under Robolectric: it creates the activity that Unity hands in and calls
 * the plug-ins' entry points as a scene would. It also plays what Android and the other apps do
 * in between (starting an activity, answering a picker, delivering sensor events and frames).
 * The lines printed are what reached Unity ("Unity <-") and the native stand-in ("AlleRia-Plugin <-").
 * Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    private static final String PHONE = "13800138000";
    /**
     * Number of UnityActivityHelper log lines already printed. It is static and never reset, so it
     * relies on this class having a single test.
     */
    private static int engineLinesShown = 0;

    @Test
    public void scene() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity unity = Robolectric.buildActivity(Activity.class).setup().get();

        step("AndroidDirectCall.Init");
        AndroidDirectCall.Init(unity);

        step("AndroidDirectCall.DoPay(101, Alipay order)");
        String bizContent = "{\"out_trade_no\":\"A20261212001\",\"total_amount\":\"6.00\"}";
        // Same shape as PaymentTest's orders: app_id, a URL-encoded biz_content JSON holding
        // out_trade_no, and sign.
        AndroidDirectCall.DoPay(101, "app_id=YOUR_ALIPAY_APP_ID&biz_content="
                + URLEncoder.encode(bizContent, "utf-8") + "&sign=SIGNED_BY_YOUR_SERVER");
        // AliPay answers on a worker thread that posts to the main looper.
        UnityMessages.runMainLooperWhenPosted();

        step("AndroidDirectCall.DoPay(102, WeChat order)");
        // The empty ECode lets the order reach the WeChat API, which starts WXPayEntryActivity;
        // the next line builds it from that intent.
        AndroidDirectCall.DoPay(102, "{\"ECode\":\"\",\"AppID\":\"YOUR_WX_APP_ID\",\"PartnerID\":\"1900000109\","
                + "\"PrepayID\":\"wx201410272009395522657a690389285100\",\"Noncestr\":\"5K8264ILTKCH16CQ2502SI8ZNMTM67VS\","
                + "\"Timestamp\":\"1412000000\",\"PackAge\":\"Sign=WXPay\",\"Sign\":\"C380BEC2BFD727A4B6845133519F3AD6\","
                + "\"OrderNO\":\"W20261212001\"}");
        // Android starts the activity that the WeChat stand-in asked for.
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(app).getNextStartedActivity()).setup();

        step("AndroidDirectCall.GetVerificationCode(" + PHONE + ")");
        AndroidDirectCall.GetVerificationCode(PHONE);
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("SMSSDK");
        String sent = sms.get(sms.size() - 1).msg;
        System.out.println("   (the SMS stand-in logged: " + sent + ")");
        // The code is the last word of the newest SMSSDK line, as in SMSHelperTest.
        String code = sent.substring(sent.lastIndexOf(' ') + 1);

        step("AndroidDirectCall.SubmitVerificationCode(" + PHONE + ":" + code + ")");
        AndroidDirectCall.SubmitVerificationCode(PHONE + ":" + code);

        step("AndroidDirectCall.GetImagePick(gallery)");
        File picked = new File(app.getCacheDir(), "gallery.jpg");
        // The file must exist before the result arrives, since the picker reads it then.
        writeBytes(picked, "gallery image bytes");
        AndroidDirectCall.GetImagePick("gallery");
        Activity picker = Robolectric.buildActivity(ImagePickActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        // Answers the picker's request as a gallery app would, with a file URI in the result data.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        step("AndroidDirectCall.GetImagePick(camera)");
        AndroidDirectCall.GetImagePick("camera");
        picker = Robolectric.buildActivity(ImagePickActivity.class,
                shadowOf(unity).getNextStartedActivity()).setup().get();
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writing to the EXTRA_OUTPUT path plays the camera app. Camera apps return no data when
        // that extra is set, hence the null below.
        writeBytes(new File(output.getPath()), "camera photo bytes");
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);

        step("UnityActivityHelper.initialize");
        // The device is on Wi-Fi.
        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is set before initialize, so getAPNType has an active network
        // to report. initialize itself returns the screen rotation printed here.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        System.out.println("   screen rotation = " + UnityActivityHelper.initialize(unity)
                + ", network = " + UnityActivityHelper.getAPNType());

        step("NativeCamera1.openCamera(back, 640x480)");
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera id 0 as back-facing, so openCamera(CAMERA_FACING_BACK, ...) has a
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        NativeCamera1 arCamera = new NativeCamera1();
        arCamera.openCamera(Camera.CameraInfo.CAMERA_FACING_BACK, 640, 480, 0, 0);
        Field openCamera = NativeCamera1.class.getDeclaredField("camera");
        openCamera.setAccessible(true);
        // The opened Camera sits in NativeCamera1's private static field camera and is read by
        // reflection; get(null) works only because the field is static.
        Camera camera = (Camera) openCamera.get(null);
        // 640 × 480 × 3 / 2 = 460800 bytes, the size of one NV21 preview frame: a full luma plane
        // plus chroma at a quarter of the pixels, twice.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        shadowOf(camera).invokePreviewCallback(frame);

        step("NativeCamera1.startIMU, sensor events, preview frames");
        SensorManager sensors = (SensorManager) unity.getSystemService(Context.SENSOR_SERVICE);
        int[] types = {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_GAME_ROTATION_VECTOR};
        for (int type : types) {
            // All four types are added before startIMU, so getDefaultSensor finds each one.
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        }
        arCamera.startIMU(0, 0);
        long now = SystemClock.elapsedRealtimeNanos();
        // Values follow the order of types: linear acceleration, gyroscope, gravity of 9.8 along
        // y, and a game rotation quaternion with w = 1 (no rotation).
        float[][] values = {{0.1f, 0.2f, 0.3f}, {0.01f, 0.02f, 0.03f}, {0f, 9.8f, 0f}, {0f, 0f, 0f, 1f}};
        for (int i = 0; i < types.length; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(types[i])).setValues(values[i]).setTimestamp(now).build());
        }
        for (int i = 0; i < 3; i++) {
            // Three frames while the IMU is running.
            shadowOf(camera).invokePreviewCallback(frame);
        }

        step("NativeCamera1.stopIMU, stopCamera");
        arCamera.stopIMU();
        // One frame after stopIMU, while the camera is still open.
        shadowOf(camera).invokePreviewCallback(frame);
        arCamera.stopCamera();
        // null flushes the last engine messages and prints the closing line.
        step(null);
    }

    /**
     * Prints the step, after what the previous one sent: UnityActivityHelper passes the AR
     * engine's messages to Unity's log, so those are read back from it.
     */
    private static void step(String call) {
        List<ShadowLog.LogItem> engine = ShadowLog.getLogsForTag("UnityActivityHelper");
        // Only lines added since the previous call are scanned, and only those starting with
        // sendMessageToUnity are printed. The count then advances, so nothing prints twice.
        for (ShadowLog.LogItem item : engine.subList(engineLinesShown, engine.size())) {
            if (item.msg.startsWith("sendMessageToUnity")) {
                System.out.println("Unity <- " + item.msg.trim());
            }
        }
        engineLinesShown = engine.size();
        System.out.println(call == null ? "== done" : "== " + call);
    }

    private static void writeBytes(File file, String content) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
    }
}
