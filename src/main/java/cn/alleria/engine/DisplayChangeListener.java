/*
 * Implements the display listener interface with three callbacks that all do nothing.
 */
package cn.alleria.engine;

import android.hardware.display.DisplayManager;

final class DisplayChangeListener implements DisplayManager.DisplayListener {
    @Override
    public void onDisplayAdded(int displayId) {
    }

    @Override
    public void onDisplayChanged(int displayId) {
    }

    @Override
    public void onDisplayRemoved(int displayId) {
    }
}
