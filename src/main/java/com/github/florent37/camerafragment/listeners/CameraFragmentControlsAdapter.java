package com.github.florent37.camerafragment.listeners;

/**
 * Controls callbacks with empty bodies, so callers override only the ones they need.
 */
public class CameraFragmentControlsAdapter {
    /**
     * Called when a camera opens: true when the device has more than one camera to switch to.
     */
    public void allowCameraSwitching(boolean allow) {

    }
}
