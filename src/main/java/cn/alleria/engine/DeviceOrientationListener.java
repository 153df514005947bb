/*
 * Tracks display rotation. It ignores unknown orientation (-1), reads the current display rotation
 * and stores it in AlleRiaNative.screenOrientation only when it differs, logging each change.
 */
package cn.alleria.engine;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

final class DeviceOrientationListener extends OrientationEventListener {

    DeviceOrientationListener(Context context, int rate) {
        super(context, rate);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == -1) {
            return;
        }
        int rotation = UnityActivityHelper.display.getRotation();
        if(AlleRiaNative.screenOrientation != rotation){
            AlleRiaNative.screenOrientation = rotation;
            Log.d(UnityActivityHelper.TAG, "--OnOrientationChanged-- rotation = " + rotation);
        }
    }

}
