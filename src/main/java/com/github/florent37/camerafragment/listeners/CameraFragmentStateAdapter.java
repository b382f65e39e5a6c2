/*
 * Subclassed by hosts that want to hear which camera side the fragment just opened.
 */
package com.github.florent37.camerafragment.listeners;

/**
 * Camera state callbacks with empty bodies, so callers override only the ones they need. The
 * fragment calls one of them each time a camera opens.
 */
public class CameraFragmentStateAdapter {
    public void onCurrentCameraBack() {

    }

    public void onCurrentCameraFront() {

    }
}
