/*
 * Declares the static state and the JNI entry point shared by the Java layer: the current activity
 * and screen rotation, plus a native call that receives camera frames.
 */
package cn.alleria.engine;

import android.app.Activity;

public class AlleRiaNative {
    public static Activity activity = null;
    public static int screenOrientation = -1;

    public static native void nativeCameraFrameProcessing(int width, int height, byte[] data, int orientation, byte[] buffer);

    static {
        System.loadLibrary("AlleRia-Plugin");
    }
}
