package cn.alleria.engine;

import android.hardware.Camera;
import android.util.Log;

/**
 * Logs the outcome of an auto focus run on the camera that NativeCamera1 opened.
 */
final class AutoFocusListener implements Camera.AutoFocusCallback {
    /**
     * Tagged with NativeCamera1's name, so these lines appear among that camera's log output.
     */
    private static final String TAG = NativeCamera1.class.getSimpleName();

    AutoFocusListener(NativeCamera1 nativeCamera) {
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        Log.i(TAG, "------onAutoFocus-----  success = " + success);
    }
}
