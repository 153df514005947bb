/*
 * Connects the Unity-hosted activity to Android services. `initialize` must run first: it stores
 * the activity and default display, publishes the current rotation through `AlleRiaNative`,
 * enables an orientation listener, and registers a display listener on the main looper.
 * `onPause`/`onResume` only toggle the orientation listener, and `onDestroy` also drops it and
 * unregisters the display listener. `sendMessageToUnity` logs each message, and for a finished
 * video capture it treats the message as a file path and asks the media scanner to index that
 * file.
 */
package cn.alleria.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;

import java.io.File;

public class UnityActivityHelper {

    final static String TAG = UnityActivityHelper.class.getSimpleName();
    private static ConnectivityManager connectivityManager;
    private static IAlleRiaCallBack callBack;
    private static OrientationEventListener orientationListener = null;

    private final static DisplayManager.DisplayListener displayListener = new DisplayChangeListener();

    public UnityActivityHelper() {
        Log.d(TAG, "--ver0.1--");
    }

    /**
     * Needs initialize to have run first, because connectivityManager is set there. On a mobile
     * network it returns the lowercased APN extra info, if there is any.
     */
    public static String getAPNType()
    {
        // Also returned for connection types other than mobile and wifi.
        String netType = "unknown";
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            netType = "noNet";
        } else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                // Without extra info, the type stays unknown.
                if (networkInfo.getExtraInfo() != null) {
                    netType = networkInfo.getExtraInfo().toLowerCase();
                }

            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            }
        }
        return netType;
    }


    /**
     * Returns -1 for a null activity; otherwise it returns the display rotation, one of the
     * `Surface.ROTATION_*` values 0–3, which is also stored in `AlleRiaNative.screenOrientation`.
     */
    public static int initialize(Activity activity) {
        if(activity == null) {
            return -1;
        }

        Log.d(TAG, "--initialize-- packageName:" + activity.getApplicationContext().getPackageName());
        AlleRiaNative.activity = activity;
        display = activity.getWindowManager().getDefaultDisplay();
        AlleRiaNative.screenOrientation = display.getRotation();
        Log.d(TAG, "--get screenOrientation-- =" + AlleRiaNative.screenOrientation);

        // The listener is created only once and then reused by later `initialize` calls until
        // `onDestroy` clears it.
        if (null == orientationListener) {
            orientationListener = new DeviceOrientationListener(activity,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        DisplayManager displayManager = (DisplayManager) activity.getSystemService(Context.DISPLAY_SERVICE);
        // A main-looper handler makes display change callbacks run on the UI thread.
        displayManager.registerDisplayListener(displayListener, new Handler(activity.getMainLooper()));

        return AlleRiaNative.screenOrientation;

    }


    /**
     * paused true means the app is pausing; false means it is resuming.
     */
    public static void onApplicationPause(boolean paused) {
        if (paused) {
            UnityActivityHelper.onPause();
        } else {
            UnityActivityHelper.onResume();
        }
    }

    public static void onDestroy() {
        Log.d(TAG, "--onDestroy--");
        // The listeners that initialize set up stop with the activity.
        onPause();
        // Clearing the listener lets the next `initialize` build a new one for the new activity.
        orientationListener = null;
        if (AlleRiaNative.activity != null) {
            ((DisplayManager) AlleRiaNative.activity.getSystemService(Context.DISPLAY_SERVICE)).unregisterDisplayListener(displayListener);
        }
    }

    public static void onPause() {
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    public static void onResume() {
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * Does nothing for a null argument or a path that is not an existing regular file. From KitKat
     * on, only that file is scanned; earlier versions broadcast a media-mounted intent for the
     * path.
     */
    public static void refreshImageIfFileExist(Context context, String path) {
        if(context == null || path == null)
            return;
        Log.d(TAG, "refreshImageIfFileExist  mCurrentPhotoPath = " + path);
        final File imgFile = new File(path);
        if (imgFile.isFile()) {
            Log.d(TAG, "refreshImageIfFileExist 2");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(imgFile));
                context.sendBroadcast(scanIntent);
                Log.d(TAG, "refreshImageIfFileExist 3a");
            } else {
                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path)));
                Log.d(TAG, "refreshImageIfFileExist 3b");
            }
        }
    }

    public static void sendMessageToUnity(MessageCode code, String message) {
        Log.d(TAG, "sendMessageToUnity code = " + code + " message=" + message);
        // Uses `AlleRiaNative.activity`, so `initialize` must have run. Other codes are only
        // logged.
        if(code == MessageCode.VIDEO_CAPTURE_SUCCESS) {
            refreshImageIfFileExist(AlleRiaNative.activity.getApplicationContext(), message);
        }
    }

    public static void setCallBack(IAlleRiaCallBack callBack) {
        UnityActivityHelper.callBack = callBack;
    }

    /**
     * Set by `initialize` from the activity's default display.
     */
    static Display display = null;
}
