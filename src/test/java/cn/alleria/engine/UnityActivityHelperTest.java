/*
 * Robolectric tests for UnityActivityHelper and DeviceOrientationListener. They check that
 * initialize returns the display rotation and stores it in AlleRiaNative.screenOrientation, that
 * getAPNType names the active network, and that the orientation listener stores a new rotation for
 * a real angle but not for -1. Display rotation and the active network are both set through
 * Robolectric shadows.
 */
package cn.alleria.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityActivityHelperTest {
    /**
     * JUnit builds a new instance for each test, so every test starts from a fresh activity at the
     * default rotation.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private void rotateDisplay(int rotation) {
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(rotation);
    }

    @Test
    public void initializeAnswersTheDisplayRotation() {
        rotateDisplay(Surface.ROTATION_90);

        assertEquals(Surface.ROTATION_90, UnityActivityHelper.initialize(activity));
        assertEquals(Surface.ROTATION_90, AlleRiaNative.screenOrientation);
        // A null activity gives -1; the stored orientation is not checked after that call.
        assertEquals(-1, UnityActivityHelper.initialize(null));
    }

    @Test
    public void apnTypeFollowsTheNetwork() {
        UnityActivityHelper.initialize(activity);
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Wi-Fi gives "wifi", a mobile network with subtype 0 gives "unknown", and no active
        // network gives "noNet".
        assertEquals("wifi", UnityActivityHelper.getAPNType());

        // A mobile network that gives no extra info.
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("unknown", UnityActivityHelper.getAPNType());

        shadowOf(network).setActiveNetworkInfo(null);
        assertEquals("noNet", UnityActivityHelper.getAPNType());
    }

    @Test
    public void orientationListenerWritesAChangedRotation() {
        UnityActivityHelper.initialize(activity);
        DeviceOrientationListener listener = new DeviceOrientationListener(activity, SensorManager.SENSOR_DELAY_NORMAL);
        // The display is turned after the listener is made and after initialize stored ROTATION_0.
        rotateDisplay(Surface.ROTATION_270);

        // -1 means no orientation could be told: the rotation is left as it was.
        listener.onOrientationChanged(-1);
        // Still the ROTATION_0 stored by initialize, not the display's new ROTATION_270.
        assertEquals(Surface.ROTATION_0, AlleRiaNative.screenOrientation);

        listener.onOrientationChanged(270);
        // A real angle makes the listener store ROTATION_270, the rotation the display was turned
        // to.
        assertEquals(Surface.ROTATION_270, AlleRiaNative.screenOrientation);
    }
}
